/*
 * Shows a popup list of ActionItem rows anchored to a view. The constructor inflates the popup
 * layout and builds the PopupWindow. Callers then call fillListView to attach an AdapterActionItem
 * and a click handler, and show to size the list, open it below or above the anchor, keep it
 * within the screen width, pick an animation and display it. Outside touches and item clicks both
 * dismiss the popup, and a click then reports the chosen item to the listener if one is set.
 */
package decom.quickaction;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class QuickAction {

	final private int ANIM_GROW_FROM_LEFT = 1;
	final private int ANIM_GROW_FROM_RIGHT = 2;
	final private int ANIM_GROW_FROM_CENTER = 3;
	private final View anchor;
	private final PopupWindow window;
	/**
	 * Content view of the window. The public setContentView replaces it, while listView keeps
	 * pointing into the layout inflated in the constructor.
	 */
	private View rootView;
	/**
	 * While null, preShow installs an empty BitmapDrawable.
	 */
	private Drawable background = null;
	private final WindowManager windowManager;
	/**
	 * Added once per row when show estimates the list height.
	 */
	private final int dividerHeight;
	private OnItemSelectedListener mOnItemSelectedListener;
	private final Context context;
	private LayoutInflater inflater;


	private ListView listView;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		this.dividerHeight = anchor.getResources().getDimensionPixelSize(R.dimen.dividerHeight);

		window = new PopupWindow(context);

		// Outside touches dismiss the popup and are consumed; all other touches return false and
		// go on to normal handling. ACTION_OUTSIDE arrives because preShow makes the window
		// outside-touchable.
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		// Inflating here gives fillListView its rootView and listView before show runs.
		setContentView();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}

	public void fillListView(ArrayList<ActionItem> list, int listBackColor, Typeface typeFace, int titleTextSize,
	                         int descTextSize, int titleColor, int descColor, int iconColor) {

		// Requires the content root to be a CardView; the cast fails if setContentView installed
		// another view type.
		CardView cardView = (CardView) rootView;
		cardView.setCardBackgroundColor(listBackColor);

		final AdapterActionItem adapter = new AdapterActionItem(context, 0, list
				, inflater, typeFace, titleTextSize, descTextSize, titleColor, descColor, iconColor);
		listView.setAdapter(adapter);

		// The popup is dismissed before the listener runs. adapter.getItem(i) maps the clicked row
		// back to its ActionItem.
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				dismiss();
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(adapter.getItem(i));
				}
			}
		});
	}

	/**
	 * Constructor helper that inflates the popup layout with no parent and keeps the inflater for
	 * the adapter.
	 */
	private void setContentView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popup, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		setContentView(rootView);
	}

	public void setContentView(View root) {
		this.rootView = root;
		window.setContentView(root);
	}

	/**
	 * fillListView must be called first, because the height estimate calls
	 * getAdapter().getCount().
	 */
	public void show() {
		preShow();


		// Receives the anchor's top-left corner in screen coordinates.
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Point anchorPos = new Point(location[0], location[1]);

		boolean onTop;
		int xPos;
		int yPos;

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// measure(0, 0) passes UNSPECIFIED for both axes, so each view reports its natural size.
		rootView.measure(0, 0);
		listView.measure(0, 0);
		anchor.measure(0, 0);

		// Estimated height is (measured list height + one divider) × item count; for example, 48
		// px, a 2 px divider and 5 items give 250.
		int rootHeight = (listView.getMeasuredHeight() + dividerHeight) * listView.getAdapter().getCount();
		int rootWidth = anchor.getWidth();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int windowWidth = anchor.getResources().getDimensionPixelOffset(R.dimen.windowWidth);


		window.setWidth(windowWidth);

		// Starts just below the anchor's bottom edge.
		yPos = anchorPos.y + anchor.getHeight();
		// In the top half the popup opens downward. If the estimate runs past the bottom, the list
		// height is capped: yPos 600 with height 700 on a 1280 px screen gives 680.
		if (yPos < screenHeight / 2) {
			onTop = false;
			if (yPos + rootHeight >= screenHeight) {
				// The cast requires the list's parent in the popup layout to be a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				params.height = screenHeight - yPos;
			}

		} else {
			onTop = true;
			// Opening upward: if the estimate is at least yPos, the height is capped to yPos, so
			// the popup starts at y 0.
			if (yPos <= rootHeight) {
				rootHeight = yPos;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				params.height = rootHeight;
			}
			// Moves up by the popup height so its bottom lines up with the anchor's bottom edge;
			// yPos 900 with height 250 gives 650.
			yPos -= rootHeight;
		}


		// Centers the window on the anchor: an anchor at x 100 and 200 wide, with a 300 px window,
		// gives xPos 50.
		xPos = anchorPos.x + (rootWidth - windowWidth) / 2;
		// On overflow, shifts left so the window ends 2 px inside the screen; a 1080 px screen
		// with xPos 900 and width 300 gives 778.
		if (xPos + windowWidth > screenWidth) xPos -= xPos + windowWidth - screenWidth + 2;
		// A negative x becomes a 4 px left margin.
		if (xPos < 0) xPos = 4;


		// Only its centerX, which is half of windowWidth, is passed on.
		Rect anchorRect = new Rect(0, 0, windowWidth, rootView.getMeasuredHeight());
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Runs on every show, so background and window flags are reapplied each time.
	 */
	private void preShow() {
		if (rootView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}

		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// Outside-touchable lets the window receive the ACTION_OUTSIDE events that the
		// constructor's interceptor uses to dismiss it.
		window.setOutsideTouchable(true);

		// Reinstalls the current rootView, so a view given to setContentView after construction is
		// the one shown.
		window.setContentView(rootView);
	}

	/**
	 * Uses the pop-up style when the window opens above the anchor and the pop-down style when it
	 * opens below. The grow direction comes from arrowPos.
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {

		int arrowPos = ANIM_GROW_FROM_CENTER;
		switch (arrowPos) {
			case ANIM_GROW_FROM_LEFT:
				window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				break;

			case ANIM_GROW_FROM_RIGHT:
				window
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;

			case ANIM_GROW_FROM_CENTER:
				window
						.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		}

	}

	private void setAnimation() {
		Animation slideInRightAnimation = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);
		slideInRightAnimation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				float tt = t * 1.55f - 1.1f;
				return 1.2f - tt * tt;
			}
		});
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * Only stored here; preShow applies it on the next show.
	 */
	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * Forwards to PopupWindow.update, which reapplies changed window settings to a popup that is
	 * showing.
	 */
	public void update() {
		window.update();
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	/**
	 * Callback for a tapped row. It receives the row's ActionItem after the popup has been
	 * dismissed.
	 */
	public interface OnItemSelectedListener {

		void onItemSelected(ActionItem actionItem);

	}
}
