/*
 * Shows a tree of item groups one level at a time, as grid fragments stacked in a single
 * container. onCreate reads the launcher item and root group from the intent, clears the fragment
 * back stack and shows the root's children. A tap in a grid comes back through itemGroupClicked
 * into fillList, which either pushes a new level or, for a group with no visible children, opens a
 * branch, software or item screen. Back presses pop one level before they leave the activity. fm
 * is set only when the intent carries a group, and fillList needs it.
 */
package decom.catalog.itemgroup;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import decom.catalog.R;
import decom.catalog.branch.ActivityBranchList;
import decom.catalog.item.ActivityItem;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.model.ItemGroup;
import decom.catalog.model.LauncherItem;
import decom.catalog.software.ActivitySoftware;
import decom.catalog.transaction.TransactionItemGroup;
import decom.catalog.util.Constants;
import decom.catalog.util.DialogCreator;
import decom.catalog.widget.DecomActionBar;

import java.util.ArrayList;

public class ActivityItemGroup extends ActivityBase implements OnItemGroupListener {

    private TransactionItemGroup dbGroup;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_itemgroup_layout);

        actionBar = (DecomActionBar) findViewById(R.id.actionbar);

        homeImage = getIntent().getStringExtra("HomeImage");
        launcherItem = (LauncherItem) getIntent().getSerializableExtra("LauncherItem");

        dbGroup = new TransactionItemGroup(this);
        dialogCreator = new DialogCreator();

        parentGroup = (ItemGroup) getIntent().getSerializableExtra("ItemGroup");

        if(parentGroup != null){

            checkPermissions();

            // The third argument is true only when the launcher item's IsOrdering equals 1.
            configActionBar(parentGroup,true, launcherItem.IsOrdering == 1 , true);

            fm = getFragmentManager();
            // With a null name and the inclusive flag, each request pops every entry. The root
            // list therefore starts with no earlier levels left to go back to.
            for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            fillList(parentGroup, true);
        }

    }

    /**
     * Children are filtered by the permission ID for item groups, looked up for the account group.
     * The root level is shown without a back-stack entry, so pressing back there finishes the
     * activity. A root with no visible children shows nothing. A deeper group with none opens a
     * screen chosen by launcher type. For example, type Branch goes to ActivityBranchList, and any
     * type other than Branch or Software goes to ActivityItem.
     */
    private void fillList(ItemGroup group, boolean isParent){

        String permissionsID =  dbGroup.getPermissionsItemID(dbAccountGroup, Constants.PermissionType.ITEM_GROUP.name());
        ArrayList<ItemGroup> childs = dbGroup.selectItemGroupBy(group.RecordID,permissionsID);

        if(childs.size() > 0){
            fillItemGroupList(group, !isParent, childs);
        }
        else if(!isParent){

            if(TextUtils.equals(launcherItem.LauncherType , Constants.LauncherType.Branch.name())){
                Intent branchIntent = new Intent(this, ActivityBranchList.class);
                branchIntent.putExtra("HomeImage",homeImage);
                branchIntent.putExtra("ItemGroup", group);
                branchIntent.putExtra("LauncherItem", launcherItem);
                branchIntent.putExtra("IsHierarchy",1);
                startActivity(branchIntent);
            }
            else if(TextUtils.equals(launcherItem.LauncherType , Constants.LauncherType.Software.name())){
                Intent softwareIntent = new Intent(this, ActivitySoftware.class);
                softwareIntent.putExtra("HomeImage",homeImage);
                softwareIntent.putExtra("ItemGroup", group);
                softwareIntent.putExtra("LauncherItem", launcherItem);
                softwareIntent.putExtra("IsHierarchy",1);
                startActivity(softwareIntent);
            }
            else{
                Intent itemIntent = new Intent(this, ActivityItem.class);
                itemIntent.putExtra("HomeImage",homeImage);
                itemIntent.putExtra("ItemGroup", group);
                itemIntent.putExtra("IsHierarchy",1);
                itemIntent.putExtra("LauncherItem", launcherItem);
                startActivity(itemIntent);
            }
        }
    }

    /**
     * Each level replaces the previous fragment in layout_container. When isBackStack is true, the
     * transaction is recorded under the group's name, so back restores the parent grid.
     */
    private void fillItemGroupList(ItemGroup group, boolean isBackStack, ArrayList<ItemGroup> childs){

        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putSerializable("ItemGroup", group);
        arguments.putSerializable("ItemGroupList", childs);
        arguments.putString("ItemGroupTheme", launcherItem.ItemGroupTheme);

        FragmentGridView fragmentGridView = new FragmentGridView();
        fragmentGridView.setArguments(arguments);

        if(isBackStack)
            fragmentTransaction.addToBackStack(group.Name);

        fragmentTransaction.replace(R.id.layout_container, fragmentGridView);
        fragmentTransaction.commit();
    }

    //region listeners

    @Override
    public void setActionBar(ItemGroup group) {
        // Called by each grid fragment as its view is built, so the header names the level being
        // shown.
        actionBar.setDescription(group.Name);
    }

    @Override
    public void itemGroupClicked(ItemGroup group) {
        fillList(group,false);
    }

    @Override
    public void onBackPressed() {

        // fm stays null when the intent held no group, and back then goes straight to the default
        // handling.
        if(fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        else{
            super.onBackPressed();
        }
    }

    //endregion


}
