package com.normezo.sdk;

import android.app.Fragment;

/**
 * Base for fragments that NormeZo tracks as pages: registered while started.
 */
public class NormeZoFragment extends Fragment {
	@Override
	public void onStart() {
		super.onStart();
		NormeZo.registerFragment(this, getActivity());
	}

	@Override
	public void onStop() {
		NormeZo.unRegisterFragment(this, getActivity());
		super.onStop();
	}
}
