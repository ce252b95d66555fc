/*
 * Hosts the call tab container; each time its view is created, it clears the whole fragment back
 * stack and puts a fresh CallFragment into layoutCallPage.
 */
package com.eltero.eltero.ui.call;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;

public class CallTabFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tab_fragment_call, container, false);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		// Popping with a null name and the inclusive flag removes every back stack entry, so
		// favourites or directory pages layered over the call page are discarded.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();

		SherlockFragment f = (SherlockFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.layoutCallPage);
		CallFragment cf = new CallFragment();

		// Adds when the container is empty and replaces when a fragment is already there, so only
		// one fragment sits in layoutCallPage.
		if (f == null) {
			ft.add(R.id.layoutCallPage, cf);
		} else {
			ft.replace(R.id.layoutCallPage, cf);
		}

		ft.commit();

		return v;
	}
}
