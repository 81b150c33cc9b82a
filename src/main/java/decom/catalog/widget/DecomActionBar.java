/*
 * Custom action bar built from one of two layouts, chosen by a global theme flag. It has slots for
 * home, back, three action icons, a centred logo, title, user name, description and a loading
 * spinner. setSetting must be called before the other setters, since they read the stored
 * Setting's foreground color and logo flags. Most action setters show a slot, tint it with the
 * foreground color, set a drawable, and then load a PNG of the given name from the icon directory
 * with Glide. Default click handlers open the launcher activity or trigger back navigation.
 */
package decom.catalog.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import decom.catalog.R;
import decom.catalog.launcher.ActivityBase;
import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.util.GlideReadIconFromSD;

import java.io.File;

public class DecomActionBar extends RelativeLayout {
    /**
     * imageViewAction1 is the imageViewAction slot, used by the language and right actions.
     * imageViewAction2 is the imageViewActionLeft slot, shared by the sign-up, search and left
     * actions, so whichever of those runs last sets its icon and listener.
     */
    private final DecomRippleImageView imageViewHome, imageViewBack, imageViewAction1, imageViewAction2, imageViewAction3;
    private final DecomImageView imageViewActionCenter;
    private final DecomTextView textTitle, textUser;
    private final ScrollingTextView textDesc;
    private final DecomRotateLoading rotate_loading;
    /**
     * Kept for reading resources and loading animations in the later setters.
     */
    private Context context;
    private Setting setting;

    public DecomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // An actionBarTheme of 0 selects the default layout and any other value the centre-logo
        // layout. The same flag later decides how titles are formatted and whether the centre logo
        // is shown.
        if (Constants.actionBarTheme == 0)
            inflate(context, R.layout.decom_actionbar_layout_default, this);
        else
            inflate(context, R.layout.decom_actionbar_layout_center_logo, this);

        // Both layouts must contain these ids with matching view types, because every field is
        // bound here whichever layout was inflated.
        imageViewHome = findViewById(R.id.imageViewHome);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewAction1 = findViewById(R.id.imageViewAction);
        imageViewAction2 = findViewById(R.id.imageViewActionLeft);
        imageViewAction3 = findViewById(R.id.imageViewAction3);
        imageViewActionCenter = findViewById(R.id.imageViewActionCenter);
        textTitle = findViewById(R.id.actionbar_text_title);
        textUser = findViewById(R.id.actionbar_text_user);
        textDesc = findViewById(R.id.actionbar_text1);
        rotate_loading = findViewById(R.id.rotate_loading);
    }

    /**
     * The passed Setting is stored and later read by every other setter.
     */
    public void setSetting(Setting setting, String CustomerFactorColor, String CustomerFactorForeColor,boolean showActionbar) {
        // When the action bar is hidden, the background is transparent.
        if (showActionbar)
            setBackgroundColor(Constants.parseColor(context.getResources(), setting.ActionBarBackColor, true));
        else setBackgroundColor(Color.TRANSPARENT);

        // This runs after the background has been set, so the replaced back color does not affect
        // this call's background. The Setting object is modified in place, and the replaced fore
        // color is what the later setters tint with.
        if (setting.ActionBarState == 1) {
            setting.ActionBarBackColor = CustomerFactorColor;
            setting.ActionBarForeColor = CustomerFactorForeColor;
        }
        this.setting = setting;

    }

    public void setForeColor(String ActionBarForeColor) {
        // Uses Color.parseColor directly, so an invalid string throws IllegalArgumentException;
        // the other setters go through Constants.parseColor instead.
        imageViewBack.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        imageViewAction1.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        imageViewAction2.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        imageViewAction3.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        imageViewHome.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        // A transparent filter color with SRC_ATOP leaves the logo as drawn.
        if(setting.ChangeLogoColor == 1)
            imageViewActionCenter.setColorFilter(Color.parseColor(ActionBarForeColor), PorterDuff.Mode.SRC_ATOP);
        else
            imageViewActionCenter.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        textDesc.setTextColor(Color.parseColor(ActionBarForeColor));
        textTitle.setTextColor(Color.parseColor(ActionBarForeColor));
        textUser.setTextColor(Color.parseColor(ActionBarForeColor));
    }

    public void setTitle(String title) {
        // Both text views take the Setting's fore color first, whatever the theme.
        textTitle.setTextColor(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false));
        textUser.setTextColor(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false));

        textTitle.setVisibility(VISIBLE);
        // Default theme: a null or empty title leaves the previous title text in place, and the
        // user name row is shown only when a user is set.
        if (Constants.actionBarTheme == 0) {
            textUser.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(title))
                textTitle.setText(title, Constants.FontType.TITLE.name());
            if (Constants.CurrentUser != null) {
                textUser.setVisibility(VISIBLE);
                textUser.setText(Constants.CurrentUser.Name);
            } else {
                textUser.setVisibility(GONE);
            }
        } else {
            // Centre-logo theme with a user: the title goes through removeFA, is wrapped in bold
            // HTML and followed by the user's name. For example, "Shop" becomes
            // <font><B>Shop</B></font> followed by a space and the name. A null title gives an
            // empty string with no name appended.
            if (Constants.CurrentUser != null) {
                String hTitle = title == null ? "" : "<font><B>" + Constants.removeFA(title) + "</B></font> ";
                if (!TextUtils.isEmpty(title))
                    hTitle += Constants.CurrentUser.Name;
                textTitle.setText(Html.fromHtml(hTitle), Constants.FontType.DESCRIPTION.name());
            } else {
                textTitle.setText(title, Constants.FontType.TITLE.name());
            }
        }
    }

    /**
     * Recolors the description and title views even when desc is empty.
     */
    public void setDescription(String desc) {
        textDesc.setTextColor(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false));
        textTitle.setTextColor(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false));

        // An empty description changes no text or visibility.
        if (!TextUtils.isEmpty(desc)) {
            if (Constants.actionBarTheme == 0) {
                textDesc.setVisibility(VISIBLE);
                textDesc.setText(desc, Constants.FontType.DESCRIPTION.name());
            } else {
                textTitle.setVisibility(VISIBLE);
                if (Constants.CurrentUser != null) {
                    String hTitle = desc == null ? "" : "<font><B>" + Constants.removeFA(desc) + "</B></font> ";
                    if (!TextUtils.isEmpty(desc))
                        hTitle += Constants.CurrentUser.Name;
                    textTitle.setText(Html.fromHtml(hTitle), Constants.FontType.DESCRIPTION.name());
                } else {
                    textTitle.setText(desc, Constants.FontType.TITLE.name());
                }
            }
        }
    }

    public void setHomeAction(int drawableId, String drawableName, String itemIcon, View.OnClickListener listener) {
        imageViewHome.setVisibility(VISIBLE);
        // Leaves the icon untinted only when both ChangeLogoColor and the Setting's own
        // ActionBarTheme are 0. This uses the Setting field, not the global
        // Constants.actionBarTheme.
        if(setting.ChangeLogoColor == 0 && setting.ActionBarTheme == 0) imageViewHome.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        else imageViewHome.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // A drawableId of 0 keeps the current image.
        if (drawableId != 0)
            imageViewHome.setImageResource(drawableId);
        // In the default theme a non-empty drawableName wins; otherwise itemIcon is used if
        // present. In the centre-logo theme drawableName is ignored.
        if (Constants.actionBarTheme == 0 && !TextUtils.isEmpty(drawableName)) {
            // Loads IconDir/<name>.png as a bitmap with Glide's disk cache skipped, and delivers
            // it to GlideReadIconFromSD wrapping the inner image view, replacing the resource set
            // above.
            Glide.with(imageViewHome.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewHome.getImageView(), drawableName));
        } else if (!TextUtils.isEmpty(itemIcon)) {
            Glide.with(imageViewHome.getContext()).load(new File(new File(Constants.IconDir), itemIcon + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewHome.getImageView(), itemIcon));

        }
        if (listener != null)
            imageViewHome.setOnClickListener(listener);
        else {
            // Default home action: CLEAR_TOP together with SINGLE_TOP brings an existing launcher
            // instance forward and finishes the activities above it, instead of stacking a new
            // launcher.
            imageViewHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(imageViewHome.getContext(), ActivityLauncher.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    imageViewHome.getContext().startActivity(intent);
                }
            });
        }
    }

    public void setBackAction(int drawableId, String drawableName, View.OnClickListener listener) {
        imageViewBack.setVisibility(VISIBLE);
        imageViewBack.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // A drawableId of 0 keeps the current image.
        if (drawableId != 0)
            imageViewBack.setImageResource(drawableId);
        if (!TextUtils.isEmpty(drawableName))
            Glide.with(imageViewBack.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewBack.getImageView(), drawableName));

        if (listener != null)
            imageViewBack.setOnClickListener(listener);
        else {
            // Default back action casts the view's context to ActivityBase, so hosting this bar in
            // any other context throws ClassCastException on click.
            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityBase) imageViewBack.getContext()).onBackPressed();
                }
            });
        }
    }

    public void setSignUpAction(String drawableName, View.OnClickListener listener) {
        imageViewAction2.setVisibility(VISIBLE);
        imageViewAction2.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // The bundled account icon is set first; a named PNG from the icon directory replaces it
        // once loaded.
        imageViewAction2.setImageResource(R.drawable.ic_account);
        if (!TextUtils.isEmpty(drawableName))
            Glide.with(imageViewAction2.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction2.getImageView(), drawableName));

        imageViewAction2.setOnClickListener(listener);
    }

    public void setSearchAction(String drawableName, int drawableId, View.OnClickListener listener) {
        imageViewAction2.setVisibility(VISIBLE);
        imageViewAction2.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // A drawableId of 0 falls back to the bundled search icon.
        if (drawableId == 0)
            imageViewAction2.setImageResource(R.drawable.ic_search);
        else
            imageViewAction2.setImageResource(drawableId);
        if (!TextUtils.isEmpty(drawableName))
            Glide.with(imageViewAction2.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction2.getImageView(), drawableName));

        imageViewAction2.setOnClickListener(listener);
    }

    public void setOrderAction(String drawableName, View.OnClickListener listener) {
        imageViewAction3.setVisibility(VISIBLE);
        imageViewAction3.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // The order action uses the third action slot, with the bundled shopping icon as its
        // default.
        imageViewAction3.setImageResource(R.drawable.ic_shopping_withe);
        if (!TextUtils.isEmpty(drawableName))
            Glide.with(imageViewAction3.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction3.getImageView(), drawableName));

        imageViewAction3.setOnClickListener(listener);
    }

    public void setLanguageAction(String drawableName, View.OnClickListener listener) {
        imageViewAction1.setVisibility(VISIBLE);
        imageViewAction1.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // The language action uses the imageViewAction slot, with the bundled language icon as its
        // default.
        imageViewAction1.setImageResource(R.drawable.ic_language);
        if (!TextUtils.isEmpty(drawableName))
            Glide.with(imageViewAction1.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction1.getImageView(), drawableName));

        imageViewAction1.setOnClickListener(listener);
    }

    public void setLogoCenter(String drawableName) {
        // Only the centre-logo theme shows the logo; in the default theme the call does nothing.
        if (Constants.actionBarTheme == 1) {
            imageViewActionCenter.setVisibility(VISIBLE);
            if (setting.ChangeLogoColor == 1)
                imageViewActionCenter.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
            else imageViewActionCenter.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            if (!TextUtils.isEmpty(drawableName))
                Glide.with(imageViewActionCenter.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewActionCenter, drawableName));
        }
    }

    public void setLeftAction(int drawableId, String drawableName, View.OnClickListener listener) {
        imageViewAction2.setVisibility(VISIBLE);
        imageViewAction2.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // Unlike setSearchAction, there is no fallback drawable: drawableId is passed through as
        // given.
        imageViewAction2.setImageResource(drawableId);
        if (!TextUtils.isEmpty(drawableName)) {
            Glide.with(imageViewAction2.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction2.getImageView(), drawableName));
        }
        imageViewAction2.setOnClickListener(listener);
    }

    public void setRightAction(int drawableId, String drawableName, View.OnClickListener listener) {
        imageViewAction1.setVisibility(VISIBLE);
        imageViewAction1.setColorFilter(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false), PorterDuff.Mode.SRC_ATOP);
        // Same as setLeftAction, but for the imageViewAction slot.
        imageViewAction1.setImageResource(drawableId);
        if (!TextUtils.isEmpty(drawableName)) {
            Glide.with(imageViewAction1.getContext()).load(new File(new File(Constants.IconDir), drawableName + ".png")).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideReadIconFromSD(imageViewAction1.getImageView(), drawableName));
        }
        imageViewAction1.setOnClickListener(listener);
    }

    public void startSyncIconAnimation() {
        // The spinner is tinted with the current fore color each time this runs.
        rotate_loading.setColor(Constants.parseColor(context.getResources(), setting.ActionBarForeColor, false));
        rotate_loading.setVisibility(View.VISIBLE);
        // The isStart check means repeated calls do not restart an animation that is already
        // running.
        if (!rotate_loading.isStart()) {
            rotate_loading.start();
        }
        // Compares the current language's Direction string with the RTL enum name, then plays
        // icon_out_left on the back icon for right-to-left and icon_out_right otherwise.
        if (TextUtils.equals(Constants.CurrentLanguage.Direction, Constants.LanguageDirection.RTL.name())) {
            imageViewBack.startAnimation(AnimationUtils.loadAnimation(context, R.anim.icon_out_left));
        } else
            imageViewBack.startAnimation(AnimationUtils.loadAnimation(context, R.anim.icon_out_right));
    }

}
