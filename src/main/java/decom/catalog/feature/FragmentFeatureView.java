/*
 * Shows the configurable features of one catalog item inside an order, prices them with a formula
 * the server supplies, and saves or deletes the chosen values in local storage. onCreateView reads
 * the order, item and setting from the arguments and builds the layout. It then wires the save and
 * cancel switchers and asks the server for the item's feature list. The response builds the
 * adapter and seeds three shared maps through calculateValues: codeMap (feature code to number)
 * feeds the price formula, while recordIdMap (feature record id to chosen key) and recordIdValue
 * (feature record id to number) are what the save button writes out. Later edits come back from
 * the adapter through the SetItemPrice callback, which merges into the same maps and reruns the
 * price task. totalAmount holds the last computed price, and save stores it.
 */
package decom.catalog.feature;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import decom.catalog.R;
import decom.catalog.branch.FragmentErrorListener;
import decom.catalog.model.FeatureMap;
import decom.catalog.model.FeatureOrder;
import decom.catalog.model.FeatureOrderDetail;
import decom.catalog.model.Item;
import decom.catalog.model.MyOrderDetail;
import decom.catalog.model.Setting;
import decom.catalog.transaction.ServerTransaction;
import decom.catalog.transaction.TransactionFeatureOrderDetail;
import decom.catalog.transaction.TransactionImage;
import decom.catalog.transaction.TransactionMyOrderDetail;
import decom.catalog.transaction.TransactionSetting;
import decom.catalog.util.Constants;
import decom.catalog.util.ErrorType;
import decom.catalog.util.GlideReadImageFromSD;
import decom.catalog.widget.DecomRotateLoading;
import decom.catalog.widget.DecomRoundedImageView;
import decom.catalog.widget.DecomTextView;
import decom.catalog.widget.DividerItemDecoration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FragmentFeatureView extends Fragment {

    /**
     * Order the item belongs to; together with item.RecordID it selects the existing order-detail
     * row, if there is one.
     */
    private String orderID;
    private Setting setting;
    private Item item;
    /**
     * Feature code to numeric value; this is the only map passed to the price formula, so a
     * feature without a code never affects the price.
     */
    private HashMap<String, Double> codeMap;
    /**
     * Feature record id to the selected key, or to the entered number as text; its keys decide
     * which feature rows the save button writes.
     */
    private Map<String, String> recordIdMap;
    private DecomTextView text_item_price;
    private Resources res;
    private ServerTransaction serverTransaction;
    /**
     * Feature record id to the numeric value stored with each saved row; it is looked up with the
     * same keys as recordIdMap.
     */
    private Map<String, Double> recordIdValue;
    /**
     * Set once the server returns fewer than SEED features.
     */
    private boolean isEndOFList;
    private RecyclerView recyclerView;
    private AdapterFeatureOrder adapter = null;
    /**
     * Size threshold: a response with fewer entries than this marks the feature list as complete.
     */
    private int SEED = 50;
    /**
     * Formula text produced by CalculateFormula.Formula from baseFormula; it stays empty until
     * setFormula converts something, and while it is empty adapter callbacks do not recalculate.
     */
    private String formula = "";
    private DecomRotateLoading rotateLoading;
    /**
     * Cleared by setFormula when the converted formula is empty or the literal "Error Syntax";
     * nothing in this class sets it back to true.
     */
    private boolean isFormulaValid = true;
    /**
     * Raw formula as received; this text, not the converted formula, is stored with each saved
     * feature row, so a later edit can reload it.
     */
    private String baseFormula;
    private TextSwitcher switcherSave, switcherCancel;
    private DecomTextView textViewEdit;
    /**
     * True when an order-detail row already exists for this item; the switcher factories set it,
     * and it decides whether cancel deletes data or just closes.
     */
    private boolean editMode = false, takeInProgress;
    private TransactionMyOrderDetail dBOrderDetail;
    private TransactionFeatureOrderDetail dbFeatureOrderDetail;
    private MyOrderDetail orderDetail;
    /**
     * Text of the last computed price; it stays null until CalculatePriceTask finishes once, and
     * save parses it back to a number.
     */
    private String totalAmount;
    /**
     * When true, the formula is read from the saved feature rows instead of the server list, so an
     * edited order keeps the formula it was priced with.
     */
    private boolean hasOldFormula = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_view, container, false);
        res = getActivity().getResources();
        serverTransaction = new ServerTransaction();
        dBOrderDetail = new TransactionMyOrderDetail(getActivity());
        dbFeatureOrderDetail = new TransactionFeatureOrderDetail(getActivity());
        final Bundle bundle = getArguments();
        // Without arguments only the setting is read from local storage; item, orderID and
        // hasOldFormula keep their default values.
        if (bundle != null) {
            setting = (Setting) bundle.getSerializable("Setting");
            item = (Item) bundle.getSerializable("Item");
            orderID = bundle.getString("OrderID");
            hasOldFormula = bundle.getBoolean("hasOldFormula");

        } else {
            TransactionSetting dbSetting = new TransactionSetting(getActivity());
            setting = dbSetting.getSetting();
        }

        codeMap = new HashMap<>();
        recordIdMap = new HashMap<>();
        recordIdValue = new HashMap<>();
        DesignLayout(view, setting);
        // Null when this item has not been saved in the order yet; the factories use this snapshot
        // to choose between new-entry mode and edit mode.
        orderDetail = dBOrderDetail.getOrderDetail(orderID, item.RecordID);
        // Kept in a final local so the anonymous factories and listeners can read the setting.
        final Setting toastSetting = setting;

        // ViewSwitcher.setFactory calls makeView for each of the switcher's two children. So the
        // edit-label and editMode setup below runs during this call, not on a click.
        switcherSave.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                DecomTextView textViewSave = new DecomTextView(getActivity());

                textViewSave.setTextColor(Constants.parseColor(getResources(), toastSetting.ToastTextColor, false));
                textViewSave.setBackgroundColor(Constants.parseColor(getResources(), toastSetting.ToastBackColor, true));
                // The edit label is shown only when a saved order-detail row exists.
                if (orderDetail == null) {
                    editMode = false;
                    textViewEdit.setVisibility(View.GONE);
                } else {
                    textViewEdit.setText(getString(R.string.edit2));
                    textViewEdit.setVisibility(View.VISIBLE);
                    editMode = true;
                }


                textViewSave.setText(res.getString(R.string.save));
                textViewSave.setTextSize(res.getDimension(R.dimen.textSize2));
                textViewSave.setGravity(Gravity.CENTER);
                textViewSave.setPadding(0, res.getDimensionPixelOffset(R.dimen.RotateLoading_PaddingTop), 0, res.getDimensionPixelOffset(R.dimen.RotateLoading_PaddingTop));
                textViewSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Clears the label and blocks further clicks, so a second tap cannot start
                        // another save while this one runs.
                        final DecomTextView t = textViewSave;
                        t.setText("");
                        t.setClickable(false);
                        showLoading(Constants.parseColor(getResources(), toastSetting.ToastTextColor, true));
                        // One object is reused for every feature row written in the loop below;
                        // each pass overwrites all five fields before the insert or update.
                        FeatureOrderDetail featureOrderDetail = new FeatureOrderDetail();


                        MyOrderDetail myOrderDetail;
                        // Read again at click time instead of using orderDetail, so a row created
                        // after the view opened is updated rather than inserted a second time.
                        myOrderDetail = dBOrderDetail.getOrderDetail(orderID, item.RecordID);
                        if (myOrderDetail == null) {
                            myOrderDetail = new MyOrderDetail();
                            myOrderDetail.RecordID = UUID.randomUUID().toString();
                            myOrderDetail.OrderID = orderID;
                            myOrderDetail.ItemID = item.RecordID;
                            // A new row gets the fixed quantity -999; its price goes into
                            // TotalAmount.
                            myOrderDetail.Quantity = -999;
                            myOrderDetail.TotalAmount = Constants.stringToDouble(totalAmount);
                            dBOrderDetail.insertOrderDetail(myOrderDetail);


                        } else {
                            myOrderDetail.TotalAmount = Constants.stringToDouble(totalAmount);
                            dBOrderDetail.updateOrderDetail(myOrderDetail);

                        }


                        // Writes one feature row per entry in recordIdMap. Each row is linked to
                        // the order detail by its RecordID and carries the raw formula.
                        for (Map.Entry<String, String> entry : recordIdMap.entrySet()) {


                            featureOrderDetail.FeatureOrderID = entry.getKey();
                            featureOrderDetail.OrderDetailID = myOrderDetail.RecordID;
                            featureOrderDetail.Key = entry.getValue();
                            featureOrderDetail.Value = recordIdValue.get(entry.getKey());
                            featureOrderDetail.Formula = baseFormula;

                            // Rows are keyed by FeatureOrderID and OrderDetailID, so saving again
                            // updates them instead of adding duplicates.
                            if (!dbFeatureOrderDetail.isOrderExists(featureOrderDetail.FeatureOrderID, featureOrderDetail.OrderDetailID))
                                dbFeatureOrderDetail.insertOrderDetail(featureOrderDetail);

                            else
                                dbFeatureOrderDetail.updateOrderDetail(featureOrderDetail);
                        }


                        dismissLoading();
                        // A single 450 ms interval with an empty onTick; the label is restored and
                        // the screen closed only when it finishes, after dismissLoading has
                        // started the spinner's slide-out.
                        new CountDownTimer(450, 450) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                t.setText(res.getString(R.string.save));
                                t.setClickable(true);
                                // A fragment left within the delay has no activity to close.
                                if (getActivity() == null) return;
                                // Reports RESULT_OK to the activity's caller, then goes back
                                // through the normal back path, which closes this screen.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().onBackPressed();
                            }
                        }.start();


                    }
                });
                return textViewSave;
            }
        });
        // The cancel button is built the same way as save; its label and action depend on whether
        // a saved row exists.
        switcherCancel.setFactory(new ViewSwitcher.ViewFactory()

        {
            public View makeView() {
                DecomTextView textViewCancel = new DecomTextView(getActivity());

                textViewCancel.setTextColor(Constants.parseColor(getResources(), toastSetting.ToastTextColor, false));
                textViewCancel.setBackgroundColor(Constants.parseColor(getResources(), toastSetting.ToastBackColor, true));
                String text;
                // With an existing row the button reads delete and removes data; for a new entry
                // it reads cancel and leaves storage untouched.
                if (orderDetail == null) {
                    text = res.getString(R.string.cancel);
                    editMode = false;

                } else {
                    text = res.getString(R.string.delete);
                    editMode = true;

                }


                textViewCancel.setText(text);
                textViewCancel.setTextSize(res.getDimension(R.dimen.textSize2));
                textViewCancel.setGravity(Gravity.CENTER);
                textViewCancel.setPadding(0, res.getDimensionPixelOffset(R.dimen.RotateLoading_PaddingTop), 0, res.getDimensionPixelOffset(R.dimen.RotateLoading_PaddingTop));
                textViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the order-detail row and then every feature row linked to it by
                        // that RecordID, and returns RESULT_OK. In new-entry mode it only returns
                        // RESULT_CANCELED.
                        if (editMode) {
                            dBOrderDetail.deleteBy(orderDetail.RecordID);
                            dbFeatureOrderDetail.deleteByOrderDetailId(orderDetail.RecordID);
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().onBackPressed();
                        } else {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().onBackPressed();

                        }
                    }
                });
                return textViewCancel;
            }
        });


        // Callback handed to the adapter. putAll overwrites entries with the same key, so a
        // changed selection replaces the earlier value. Recalculation is skipped while the formula
        // is empty or invalid, so callbacks that arrive before a usable formula only update the
        // maps.
        SetItemPrice setItemPrice = new SetItemPrice() {
            @Override
            public void ItemPrice(Map<String, Double> code,
                                  Map<String, String> recordId,
                                  Map<String, Double> recordIdvalues) {

                codeMap.putAll(code);
                recordIdMap.putAll(recordId);
                recordIdValue.putAll(recordIdvalues);


                if (!TextUtils.isEmpty(formula) && isFormulaValid)
                    new CalculatePriceTask().execute(codeMap);

            }


        };
        // The adapter is created from the response in getFeatureOrder; the layout manager and
        // divider set below apply to it once it is attached.
        getFeatureOrder(setItemPrice);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources(), "Bottom", R.dimen.divider_recycleView1));


        return view;
    }


    /**
     * Stores the raw text and converts it with CalculateFormula only when the item's own Formula
     * is non-empty; otherwise formula keeps its earlier value, which starts out empty. Example:
     * for an item with an empty Formula, formula stays "" and isFormulaValid turns false, so
     * adapter edits never trigger a recalculation.
     */
    private void setFormula(String mformula) {
        baseFormula = mformula;
        CalculateFormula calculateFormula = new CalculateFormula();
        if (!TextUtils.isEmpty(item.Formula)) formula = calculateFormula.Formula(mformula);
        if (TextUtils.equals(formula, "Error Syntax") || TextUtils.isEmpty(formula))
            isFormulaValid = false;

    }

    /**
     * Looks up every view this fragment later uses and colors them from the setting and the item.
     * It reads the res field, so res must be assigned before this runs.
     */
    private void DesignLayout(View view, Setting setting) {
        recyclerView = (RecyclerView) view.findViewById(R.id.feature_view);
        rotateLoading = (DecomRotateLoading) view.findViewById(R.id.rotate_loading);
        RelativeLayout relative_item = (RelativeLayout) view.findViewById(R.id.relative_item);
        DecomTextView text_item_name = (DecomTextView) view.findViewById(R.id.text_item_name);
        text_item_price = (DecomTextView) view.findViewById(R.id.text_item_price);
        switcherSave = (TextSwitcher) view.findViewById(R.id.textSwitcher_save);
        switcherCancel = (TextSwitcher) view.findViewById(R.id.textSwitcher_cancel);
        textViewEdit = (DecomTextView) view.findViewById(R.id.textViewEdit);
        DecomRoundedImageView image_feature_title = (DecomRoundedImageView) view.findViewById(R.id.image_feature_title);

        rotateLoading.setColor(Constants.parseColor(getActivity().getResources(), setting.BaseTextColor, true));
        relative_item.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        text_item_name.setTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        text_item_price.setTextColor(Constants.parseColor(getResources(), setting.ToastTextColor, false));
        text_item_name.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));
        text_item_price.setBackgroundColor(Constants.parseColor(getResources(), setting.ToastBackColor, true));


        switcherSave.setInAnimation(AnimationUtils.
                loadAnimation(getActivity(), R.anim.slide_in_button));
        switcherSave.setOutAnimation(AnimationUtils.
                loadAnimation(getActivity(), R.anim.slide_out_bottom));

        rotateLoading.setColor(Constants.parseColor(getActivity().getResources(), setting.BaseTextColor, true));
        switcherCancel.setInAnimation(AnimationUtils.
                loadAnimation(getActivity(), R.anim.slide_in_button));
        switcherCancel.setOutAnimation(AnimationUtils.
                loadAnimation(getActivity(), R.anim.slide_out_bottom));


        text_item_name.setText(item.Name);
        // The price starts at zero until the first calculation finishes.
        text_item_price.setText("0 " + res.getString(R.string.rial));

        int backColor = Constants.parseColor(getResources(), item.BackColor, true);
        int nameColor = Constants.parseColor(getResources(), item.NameColor, false);
        // Recolors the edit label's existing shape background in place; the cast requires the
        // layout to give textViewEdit a GradientDrawable background.
        GradientDrawable textShape = (GradientDrawable) textViewEdit.getBackground();
        textShape.setColor(nameColor);
        textShape.setStroke(res.getDimensionPixelSize(R.dimen.border_height), nameColor);
        textViewEdit.setTextColor(backColor);

        // Image choice: first the item's active image from the image directory, then the setting's
        // small default image, and last the bundled ic_default drawable.
        TransactionImage dbImage = new TransactionImage(getActivity());
        String imageName = dbImage.getImageName(item.RecordID, Constants.ImageType.ActiveImage.name());
        File imageDir = new File(Constants.ImageDir);
        String defaultImageName = dbImage.getImageName(setting.RecordID, Constants.ImageType.DefaultImageSmall.name());
        if (!TextUtils.isEmpty(imageName)) {
            // The item image is loaded as a bitmap into GlideReadImageFromSD, which also receives
            // the default image name; memory and disk caching are both turned off for this load.
            Glide.with(getActivity())
                    .load(new File(imageDir, imageName + ".jpeg"))
                    .asBitmap()
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new GlideReadImageFromSD(null, image_feature_title, imageName, defaultImageName)
                    );
        } else if (!TextUtils.isEmpty(defaultImageName)) {
            Glide.with(getActivity())
                    .load(new File(imageDir, defaultImageName + ".jpeg"))
                    .placeholder(R.drawable.ic_default)
                    .animate(R.anim.scale_in_2)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image_feature_title);

        } else
            image_feature_title.setImageResource(R.drawable.ic_default);


    }

    /**
     * Requests the item's features for the current company and language. The listener then builds
     * the adapter from the response and seeds the maps.
     */
    private void getFeatureOrder(final SetItemPrice setItemPrice) {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyID", Constants.CompanyID);
        params.put("LanguageID", Constants.CurrentLanguage.LanguageID);
        params.put("ItemID", item.RecordID);

        serverTransaction.request(1,
                "GetFeatureOrder",
                Constants.CurrentLanguage.ServerAddress,
                "Feature_GetFeatureOrder",
                params,
                new ServerTransaction.OnResponseListener() {
                    @Override
                    public void onResponse(final String response) {
                        // The response is ignored once the fragment is detached, because every
                        // step below needs the activity.
                        if (getActivity() != null) {
                            dismissLoading();

                            try {

                                // The body is parsed as a JSON array of FeatureOrder; a parse
                                // failure falls into the catch and is reported as an error.
                                final Type listType = new TypeToken<ArrayList<FeatureOrder>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<FeatureOrder> list = gson.fromJson(response, listType);
                                if (list != null) {

                                    if ((list == null && list.size() == 0) || getActivity() != null) {
                                        if (list.size() > 0) {
                                            // For a new entry the first server entry supplies the
                                            // formula; with hasOldFormula it is taken from the
                                            // first saved feature row instead.
                                            if (!hasOldFormula)
                                                setFormula(list.get(0).Formula);
                                        }
                                        MyOrderDetail myOrderDetail = dBOrderDetail.getOrderDetail(orderID, item.RecordID);
                                        if (myOrderDetail != null) {
                                            // Restores earlier choices by copying each saved Key
                                            // into DefaultKey where FeatureOrderID matches the
                                            // feature's RecordID, so calculateValues starts from
                                            // the saved values.
                                            ArrayList<FeatureOrderDetail> orderDetailList = dbFeatureOrderDetail.selectOrderDetailListBy(myOrderDetail.RecordID);
                                            if (hasOldFormula) {
                                                setFormula(orderDetailList.get(0).Formula);
                                            }
                                            for (FeatureOrder f : list
                                                    ) {
                                                for (FeatureOrderDetail fo : orderDetailList
                                                        ) {
                                                    if (TextUtils.equals(f.RecordID, fo.FeatureOrderID)) {
                                                        f.DefaultKey = fo.Key;
                                                    }

                                                }
                                            }

                                        }
                                        // The adapter receives the callback, so user edits flow
                                        // back into the shared maps.
                                        adapter = new AdapterFeatureOrder(getActivity(), list, setItemPrice);
                                        recyclerView.setAdapter(adapter);


                                        // Seeds the maps with a starting value for each feature
                                        // and starts the first price calculation.
                                        calculateValues(list);


                                        if (list.size() < SEED) {
                                            isEndOFList = true;

                                        }
                                    }
                                }

                            } catch (Exception ex) {
                                // Any exception while parsing or building the list ends in the
                                // same error report as a failed request.
                                exceptionMessage();

                            }

                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        exceptionMessage();


                    }
                }
        );
    }

    /**
     * Hides the spinner and reports Score_Fragment when the activity implements
     * FragmentErrorListener; once the fragment is detached it does nothing.
     */
    private void exceptionMessage() {
        if (getActivity() != null) {
            dismissLoading();
            if (getActivity() instanceof FragmentErrorListener)
                ((FragmentErrorListener) getActivity()).setErrorCode(ErrorType.Score_Fragment);

        }
    }

    /**
     * Callback the adapter uses to pass the three maps back; the receiver here merges them into
     * its own maps with putAll.
     */
    public interface SetItemPrice {
        void ItemPrice(Map<String, Double> CodeMap, Map<String, String> RecordIdMap, Map<String, Double> RecordIdValue);
    }

    /**
     * Evaluates the formula off the main thread and shows the result. It reads the formula field
     * when it runs, not when it is started.
     */
    private class CalculatePriceTask extends android.os.AsyncTask<Map<String, Double>, Double, Double> {

        @Override

        protected Double doInBackground(Map<String, Double>... input) {

            CalculateFormula calculateFormula = new CalculateFormula();
            // The varargs array is passed as a whole; each start in this class passes codeMap
            // alone.
            return calculateFormula.calculatePrice(input, formula);
        }

        @Override
        protected void onPostExecute(Double d) {
            // totalAmount is assigned only here, so save stores the last price that was shown.
            totalAmount = Constants.doubleToString(d);
            text_item_price.setText(Constants.doubleToString(d) + " " + res.getString(R.string.rial));

        }
    }

    /**
     * Gives every feature a starting value in the maps, then starts one price calculation. Choice
     * features take the saved DefaultKey when present and otherwise their first option. Numeric
     * features (INT or DOUBLE) also accept a typed number in DefaultKey and otherwise fall back to
     * 0.
     */
    private void calculateValues(ArrayList<FeatureOrder> list) {
        for (FeatureOrder fo : list
        ) {

            // Non-numeric features take their value from the chosen map entry; numeric ones from the entered key
            if (!TextUtils.equals(fo.InputType, Constants.FeatureTypes.INT.name()) && !TextUtils.equals(fo.InputType, Constants.FeatureTypes.DOUBLE.name())) {

                // Choice feature with several options: the value is found by matching DefaultKey
                // against each option's Key. Example: options "A" and "B" with DefaultKey "B"
                // store B's value. If no option matches, recordIdMap keeps the key but
                // recordIdValue and codeMap get nothing.
                if (fo.FeatureMap.size() > 1) {
                    if (!TextUtils.isEmpty(fo.DefaultKey)) {
                        recordIdMap.put(fo.RecordID, fo.DefaultKey);
                        for (FeatureMap fm : fo.FeatureMap
                                ) {
                            if (TextUtils.equals(fm.Key, fo.DefaultKey)) {

                                recordIdValue.put(fo.RecordID, fm.Value);
                                // Only selectable choice features contribute to the price formula.
                                if (fo.IsSelectable == 1) {
                                    codeMap.put(fo.Code, fm.Value);
                                }
                            }
                        }
                    } else {
                        recordIdMap.put(fo.RecordID, fo.FeatureMap.get(0).Key);
                        recordIdValue.put(fo.RecordID, fo.FeatureMap.get(0).Value);
                        if (fo.IsSelectable == 1) {
                            codeMap.put(fo.Code, fo.FeatureMap.get(0).Value);
                        }
                    }

                } else if (fo.FeatureMap.size() == 1) {
                    recordIdMap.put(fo.RecordID, fo.FeatureMap.get(0).Key);
                    recordIdValue.put(fo.RecordID, fo.FeatureMap.get(0).Value);
                    if (fo.IsSelectable == 1) {
                        codeMap.put(fo.Code, fo.FeatureMap.get(0).Value);
                    }

                }


            } else {
                // Numeric feature with options: a matching option's value goes into codeMap
                // whenever the feature has a code, selectable or not.
                if (fo.FeatureMap.size() > 1) {
                    if (!TextUtils.isEmpty(fo.DefaultKey)) {
                        recordIdMap.put(fo.RecordID, fo.DefaultKey);
                        for (FeatureMap fm : fo.FeatureMap
                                ) {
                            if (TextUtils.equals(fm.Key, fo.DefaultKey)) {
                                recordIdValue.put(fo.RecordID, fm.Value);
                                if (fo.IsSelectable == 1) {
                                    codeMap.put(fo.Code, fm.Value);
                                } else if (!TextUtils.isEmpty(fo.Code)) {
                                    codeMap.put(fo.Code, fm.Value);

                                }

                            }
                        }
                    } else {
                        // Without a default, the first option's value goes under fo.Code without
                        // checking whether the code is empty.
                        recordIdMap.put(fo.RecordID, fo.FeatureMap.get(0).Key);
                        recordIdValue.put(fo.RecordID, fo.FeatureMap.get(0).Value);
                        codeMap.put(fo.Code, fo.FeatureMap.get(0).Value);
                    }
                } else if (fo.FeatureMap.size() == 1) {
                    // One option: DefaultKey is the entered number itself, parsed as a double, not
                    // a key to look up. Example: DefaultKey "3" puts 3.0 in recordIdValue and
                    // under the code.
                    if (!TextUtils.isEmpty(fo.DefaultKey)) {
                        recordIdMap.put(fo.RecordID, fo.DefaultKey);
                        recordIdValue.put(fo.RecordID, Constants.stringToDouble(fo.DefaultKey));
                        if (fo.IsSelectable == 1) {
                            codeMap.put(fo.Code, Constants.stringToDouble(fo.DefaultKey));
                        } else if (!TextUtils.isEmpty(fo.Code)) {
                            codeMap.put(fo.Code, Constants.stringToDouble(fo.DefaultKey));

                        }
                    } else {
                        // No default: the stored key is Double.toString(0), which is "0.0", and
                        // the value is 0.0.
                        recordIdMap.put(fo.RecordID, Double.toString(0));
                        recordIdValue.put(fo.RecordID, 0.0);
                        if (!TextUtils.isEmpty(fo.Code) && !TextUtils.isEmpty(fo.DefaultKey)) {
                            codeMap.put(fo.Code, Constants.stringToDouble(fo.DefaultKey));
                        } else if (!TextUtils.isEmpty(fo.Code)) {
                            codeMap.put(fo.Code, 0.0);
                        }
                    }
                } else {
                    // No options at all: the value comes only from DefaultKey, and a feature with
                    // neither a code nor a default is left out of every map.
                    if (!TextUtils.isEmpty(fo.Code) && !TextUtils.isEmpty(fo.DefaultKey)) {
                        codeMap.put(fo.Code, Constants.stringToDouble(fo.DefaultKey));
                        recordIdMap.put(fo.RecordID, fo.DefaultKey);
                        recordIdValue.put(fo.RecordID, Constants.stringToDouble(fo.DefaultKey));
                    } else if (!TextUtils.isEmpty(fo.Code)) {
                        codeMap.put(fo.Code, 0.0);
                        recordIdMap.put(fo.RecordID, Double.toString(0));
                        recordIdValue.put(fo.RecordID, 0.0);
                    } else if (!TextUtils.isEmpty(fo.DefaultKey)) {
                        recordIdMap.put(fo.RecordID, fo.DefaultKey);
                        recordIdValue.put(fo.RecordID, Constants.stringToDouble(fo.DefaultKey));
                    }

                }
            }
        }
        // Unlike the adapter callback, this start does not check isFormulaValid or whether the
        // formula is empty.
        new CalculatePriceTask().execute(codeMap);


    }

    /**
     * Shows and colors the spinner, starting it only when it is not already running, so repeated
     * calls do not restart it.
     */
    public void showLoading(int backColor) {
        rotateLoading.setVisibility(View.VISIBLE);
        rotateLoading.setColor(backColor);
        if (!rotateLoading.isStart())
            rotateLoading.start();
        rotateLoading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_button));
    }

    /**
     * Stops the spinner if it is running, then hides it with a slide-out animation; it can be
     * called when the spinner is not running.
     */
    public void dismissLoading() {
        if (rotateLoading.isStart())
            rotateLoading.stop();
        rotateLoading.setVisibility(View.INVISIBLE);
        rotateLoading.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
    }
}
