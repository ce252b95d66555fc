/*
 * Tab fragment that inflates the option tab layout and, each time its view is created, puts a new
 * OptionFragment into the layoutOptionPage container.
 */
package com.eltero.eltero.ui.option;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;

public class OptionFragment2 extends SherlockFragment{
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View tabListView = inflater.inflate(R.layout.tab_fragment_option, container, false);
				
		// The activity's whole back stack is cleared first, so earlier entries do not stay behind
		// the new page.
		getActivity().getSupportFragmentManager().popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		FragmentManager fMan = getActivity().getSupportFragmentManager();
		FragmentTransaction fTran = fMan.beginTransaction();		
		
		SherlockFragment fragment = (SherlockFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.layoutOptionPage);		
		OptionFragment optionFrag = new OptionFragment();

        // The fragment is added the first time and replaces the existing one otherwise, so no
        // second OptionFragment is stacked in the container.
        if(fragment == null) {            
        	 fTran.add(R.id.layoutOptionPage, optionFrag);
        } else {            
        	fTran.replace(R.id.layoutOptionPage, optionFrag);
        } 			
		fTran.commit();
		
		return tabListView;
	}
}
