/*
 * Hosts the chat tab. Each time its view is created, it clears the whole fragment back stack and
 * puts a new ChatFragment into layoutChatPage, adding it if nothing is there yet and replacing the
 * old one otherwise.
 */
package com.eltero.eltero.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.eltero.eltero.R;

public class ChatTabFragment extends SherlockFragment {

		@Override
		public View onCreateView(final LayoutInflater inflater,  
				final ViewGroup container, final Bundle savedInstanceState) {
			
			final View layout = inflater.inflate(R.layout.tab_fragment_chat, container, false);

			// POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so back navigation
			// starts empty when the tab is rebuilt.
			this.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
			FragmentTransaction trans = this.getActivity().getSupportFragmentManager().beginTransaction();
			final SherlockFragment oldFragment = (SherlockFragment) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.layoutChatPage);
				
			final ChatFragment cf = new ChatFragment();
			if (oldFragment == null){
				trans.add(R.id.layoutChatPage, cf);
			}
			else{
				trans.replace(R.id.layoutChatPage, cf);				
			}

			trans.commit();

			return layout;
		}
		

}
