/*
 * Hosts a fragment in layout_container_club and swaps it through startFragment. Every fragment it
 * starts gets the same Item, Setting, LauncherItem and HomeImage arguments from the launching
 * Intent. The public isFragmentMedia flag, which callers set before calling startFragment, decides
 * whether the action bar slides in and is configured, or slides away and hides. Pressing back
 * while the flag is true clears it and returns to a fresh FragmentTabParallel instead of
 * finishing.
 */
package decom.catalog.description;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.Item;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.widget.DecomActionBar;

public class ActivityParallelView extends ActivityBase {

    private Item item;
    public boolean isFragmentMedia = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        actionBar = (DecomActionBar) findViewById(R.id.actionBar);
        // The bar starts hidden and becomes visible only when startFragment runs with
        // isFragmentMedia true.
        actionBar.setVisibility(View.GONE);
        homeImage = getIntent().getStringExtra("HomeImage");
        parentGroup = (ItemGroup) (getIntent().getSerializableExtra("ItemGroup"));
        item = (Item) (getIntent().getSerializableExtra("Item"));
        launcherItem = (LauncherItem) (getIntent().getSerializableExtra("LauncherItem"));

        // isFragmentMedia is still false here, so this first start takes the hiding branch.
        FragmentTabParallel f = new FragmentTabParallel();

        startFragment(f);

    }


    public void startFragment(Fragment f) {

        // The flag is read at call time, so callers must set it before passing in the fragment.
        if (isFragmentMedia) {
            actionBar.clearAnimation();
            // Resets the offset and opacity that the hiding branch may have changed.
            actionBar.animate().setDuration(100).translationY(0).alpha(1.0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            actionBar.setVisibility(View.VISIBLE);
                            // The bar is shown and configured as the animation begins, so it is
                            // visible while it slides in.
                            configActionBar(parentGroup, false, false, true);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

        } else {
            actionBar.clearAnimation();
            // The upward offset is the bar's width, not its height.
            actionBar.animate().setDuration(100).translationY(-actionBar.getWidth())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The bar is set to GONE as soon as the animation starts.
                            actionBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("Item", item);
        bundle.putSerializable("Setting", setting);
        bundle.putSerializable("LauncherItem", launcherItem);
        bundle.putString("HomeImage", homeImage);
        f.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only enter and exit animations are given; no pop animations are set.
        transaction.setCustomAnimations(R.anim.entry, R.anim.exit);
        // Nothing is added to the back stack, so going back is handled entirely by onBackPressed.
        transaction.replace(R.id.layout_container_club, f);
        transaction.commit();
    }


    @Override
    public void onBackPressed() {

        // For example, back from the media fragment clears the flag and shows the tab fragment
        // again, while a second back press finishes the activity.
        if (isFragmentMedia) {
            isFragmentMedia = false;
            FragmentTabParallel f = new FragmentTabParallel();
            startFragment(f);
        } else
            super.onBackPressed();

    }


}
