/*
 * Loads the feature groups of one catalog item from the server and shows them as a sectioned list.
 * onCreateView binds the views, reads the item from the fragment arguments and starts the request
 * at once. The response listener parses the JSON with Gson, maps each section index to its feature
 * list and installs an AdapterTableDetails. Server errors and parse failures stop the loading
 * indicators and report an error code to a hosting FragmentErrorListener. A scroll listener shifts
 * the title of the first visible row so it stays visible while that row scrolls off the top.
 */
package decom.catalog.description;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.Feature;
import decom.catalog.model.FeatureGroup;
import decom.catalog.model.Item;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.widget.DecomLoadingLayout;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.HeaderListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentTabTableDetails extends Fragment {

	private HeaderListView listView;
	private DecomLoadingLayout loadingLayout;
	private DecomRotateLoading rotateLoading;
	private View layoutLoadingSmall;

	private Item item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_table_details, container, false);
		listView = (HeaderListView) view.findViewById(R.id.HeaderListView);
		loadingLayout = (DecomLoadingLayout) view.findViewById(R.id.loadingLayout);
		rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
		layoutLoadingSmall = view.findViewById(R.id.layout_loading);

		// The arguments must hold a Serializable under "Item"; otherwise item is null and
		// getFeatureGroup fails when it reads RecordID.
		item = (Item) getArguments().getSerializable("Item");

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int mScrollState = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Keeps the title of the first visible row pinned to the top while it scrolls out
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (this.mScrollState != SCROLL_STATE_IDLE) {
					for (int i = 0; i < visibleItemCount; i++) {
						View item = listView.getChildAt(i);
						if (item == null) {
							break;
						}
						TextView txtName = (TextView) item.findViewById(R.id.textView);
						int offset = 0;
						// Only the first visible row gets an offset, and every other row is reset
						// to 0, which clears the pinning once a row is no longer first.
						if (i == 0) {
							int listTop = item.getTop();
							int listHeight = item.getHeight();
							// Example: a row at top -30 with height 100 and a title of height 40
							// gives 40 < 70, so offset 30 keeps the title at the list top. At top
							// -80, 40 < 20 fails, so offset 60 parks the title at the row's bottom
							// edge.
							if (listTop < 0) {
								if (txtName.getHeight() < listTop + listHeight) {
									offset = -listTop;
								} else {
									offset = listHeight - txtName.getHeight();
								}
							}
						}
						((ViewGroup.MarginLayoutParams) txtName.getLayoutParams()).topMargin = offset;
						// The margin change takes effect only after a new layout pass.
						item.requestLayout();
					}
				}
			}
		});

		// The request starts before the view is returned, so the loading layout runs from the
		// first frame.
		getFeatureGroup();

		return view;
	}

	private void getFeatureGroup() {

		// Both the success path and exceptionMessage stop this again.
		loadingLayout.startLoading();

		Map<String, String> params = new HashMap<String, String>();
		params.put("CompanyID", Constants.CompanyID);
		params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
		params.put("ItemID", item.RecordID);

		ServerTransaction trs = new ServerTransaction();
		trs.request(1, "getFeatureGroup", Constants.CurrentLanguage.ServerAddress,
				"Feature_GetFeatureGroup", params, new ServerTransaction.OnResponseListener() {

					@Override
					public void onResponse(String response) {
						// A null activity means the fragment has been detached, so the views must
						// not be touched.
						if (getActivity() == null) {
							return;
						}
						dismissLoading();
						loadingLayout.stopLoading();
						try {
							Type type = new TypeToken<ArrayList<FeatureGroup>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<FeatureGroup> featureGroups = gson.fromJson(response, type);
							// An adapter is built only when parsing gave a list and the fragment
							// is still attached.
							if (featureGroups != null && (featureGroups == null && featureGroups.size() == 0
									|| getActivity() != null)) {
								Map<Integer, ArrayList<Feature>> sectionFeatures = new HashMap<Integer, ArrayList<Feature>>();
								for (int i = 0; i < featureGroups.size(); i++) {
									FeatureGroup featureGroup = featureGroups.get(i);
									// Groups with an empty feature list get no entry in the
									// section map. A null FeatureList throws, which is caught
									// below and reported as an error.
									if (featureGroup.FeatureList.size() > 0) {
										sectionFeatures.put(i, featureGroup.FeatureList);
									}
								}
								AdapterTableDetails adapter = new AdapterTableDetails(getActivity(), featureGroups,
										sectionFeatures);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							exceptionMessage();
						}
					}

					@Override
					public void onErrorResponse(String response) {
						exceptionMessage();
					}
				});
	}

	/**
	 * Shared by the error callback and by parse failures. It reports only when the host activity
	 * implements FragmentErrorListener.
	 */
	private void exceptionMessage() {
		if (getActivity() == null) {
			return;
		}
		dismissLoading();
		loadingLayout.stopLoading();
		if (getActivity() instanceof FragmentErrorListener)
			((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.TableDetail_Fragment);
	}
	
	/**
	 * Uses the activity as the animation context, so callers first check that the fragment is
	 * attached. The spinner is stopped only if it is running.
	 */
	public void dismissLoading() {
		if(rotateLoading.isStart()) {
			rotateLoading.stop();
		}
		layoutLoadingSmall.setVisibility(View.INVISIBLE);
		layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
	}
	
	/**
	 * The reverse of dismissLoading: it shows the small loader, starts the spinner if it is idle
	 * and slides it in.
	 */
	public void showLoading() {
		layoutLoadingSmall.setVisibility(View.VISIBLE);
		if(!rotateLoading.isStart()) {
			rotateLoading.start();
		}
		layoutLoadingSmall.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_button));
	}
}
