/*
 * Resolves the app's configurable colors and applies them to views. The instance getters read the
 * current AppColor from the application's colors manager on every call and parse its string with
 * Color.parseColor. When no color is set, they fall back to a color resource. The static helpers
 * derive shades (blend, lighten, desaturate), build drawables and hex strings, and recolor a
 * single view by matching its tag against tag string resources. The update methods find tagged
 * views under a root through ViewUtil and push header or bottom menu colors into them.
 */
package com.fennenor.app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.ui.view.ContainerAwareView;
import com.fennenor.app.ui.view.ContainerView;

import java.util.ArrayList;

/**
 * Job of this class is to manage app colors through SeiMaisApplication
 * methods.
 * <p>
 * Also, some helpers methods are provided.
 */
public class ColorUtil {
    private static final int COLOR_NOT_DEFINED = -1;

    private final Context ctx;
    /**
     * Tag strings are read from resources once in the constructor, and updateContainerColors
     * searches the view tree for these values.
     */
    private String headerBackgroundColorTag;
    private String headerTextColorTag;

    /**
     * Opacity on a 0 to 100 scale, used as the default by getTransparencyHexString; 40 becomes
     * alpha 102, written as hex 66.
     */
    public static final float DEFAULT_SHADOW_TRANSPARENCY = 40;

    public static final float DEFAULT_BUTTON_PRESSED_OPACITY = 80;

    /**
     * Absolute amount subtracted from the HSV saturation, whose range is 0 to 1; it is not a
     * fraction of the current saturation.
     */
    public static final float DEFAULT_SATURATION_PERCENTAGE = 0.4f;


    public ColorUtil(Context ctx) {
        this.ctx = ctx;
        this.headerBackgroundColorTag = ctx.getResources().getString(R.string.tag_header_background_color);
        this.headerTextColorTag = ctx.getResources().getString(R.string.tag_header_text_color);
    }

    /**
     * Get whether supplied int color is light or dark
     *
     * @param color
     * @return True if is dark
     */
    public static boolean isColorDark(int color) {
        // Channels are weighted by perceived brightness (0.299, 0.587, 0.114) to get a luminance
        // from 0 to 1. The color counts as dark when 1 minus that luminance is at least 0.5. A
        // gray of 127 gives 0.498 and is dark, while 128 gives 0.502 and is light. Alpha is
        // ignored.
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5);
    }

    /**
     * ratio weights colour1 and 1 - ratio weights colour2. With ratio 0.25 and red channels 200
     * and 40, red is 200*0.25 + 40*0.75 = 80. Channels are truncated, and Color.rgb makes the
     * result fully opaque whatever the inputs' alpha.
     */
    public static int blendColors(int colour1, int colour2, float ratio) {
        float iRatio = 1.0f - ratio;
        int r = (int) (Color.red(colour1) * ratio + Color.red(colour2) * iRatio);
        int g = (int) (Color.green(colour1) * ratio + Color.green(colour2) * iRatio);
        int b = (int) (Color.blue(colour1) * ratio + Color.blue(colour2) * iRatio);
        return Color.rgb(r, g, b);
    }

    public static StateListDrawable getBackgroundColor(int normal, int pressed) {
        StateListDrawable color = new StateListDrawable();
        // Pressed must be added before the empty state set, because a StateListDrawable uses the
        // first matching entry and an empty set matches every state.
        color.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        color.addState(new int[]{}, new ColorDrawable(normal));
        return color;
    }

    public static Drawable setTint(Drawable d, int color) {
        // DrawableCompat.wrap may return a different object than d, so callers must use the
        // returned drawable for the tint to show.
        Drawable wrappedDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrappedDrawable, color);

        return wrappedDrawable;
    }

    /**
     * Builds a new array of four fixed colors, parsed from hex literals, on each call.
     */
    public static int[] getLoadingColors() {
        return new int[]{Color.parseColor("#e5567a"),
                Color.parseColor("#00b3db"),
                Color.parseColor("#eeb553"),
                Color.parseColor("#4fbd91")};
    }


    public static int lighter(int color, float factor) {
        // Each channel moves toward 255 by factor: channel*(1 - factor) + 255*factor, then
        // truncated. With red 100 and factor 0.2 that is 80 + 51 = 131 before truncation, and
        // factor 1 gives 255. Alpha is carried over unchanged.
        int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static int reduceSaturationByPercentage(int color) {
        // Uses DEFAULT_SATURATION_PERCENTAGE, so a saturation of 0.9 drops to 0.5.
        return reduceSaturationByPercentage(color, DEFAULT_SATURATION_PERCENTAGE);
    }

    public static int reduceSaturationByPercentage(int color, float percentage) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Clamped at 0 so the HSV value stays valid: saturation 0.3 minus 0.4 becomes 0, a gray of
        // the same brightness. Color.HSVToColor with no alpha argument returns an opaque color, so
        // the input alpha is dropped.
        hsv[1] = Math.max(hsv[1] - percentage, 0);
        return Color.HSVToColor(hsv);
    }

    public static String getHexString(int color) {
        return getHexString(color, false);
    }
    public static String getHexString(int color, boolean removeHash) {
        String format = "#%06X";

        if (removeHash) {
            format = "%06X";
        }

        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six uppercase digits. For
        // example, 0x80FF0000 gives #FF0000 and 0xFF0000FF gives #0000FF.
        return String.format(format, 0xFFFFFF & color);
    }

    /**
     * Transpose a color to an alpha-enabled hex string value with specific percentage
     * @param color
     * @return
     */
    public static String getTransparencyHexString(int color) {
        return getTransparencyHexString(color, DEFAULT_SHADOW_TRANSPARENCY);
    }
    public static String getTransparencyHexString(int color, float percentageOpacity) {
        String hexWithFF = getHexString(color, true);
        // The alpha byte is percentageOpacity / 100 * 255, truncated. 40 gives 102, hex 66, so a
        // red color becomes #66FF0000.
        String hexTransparency = Integer.toHexString((int) (percentageOpacity / 100f * 255));
        // Integer.toHexString adds no leading zero, so values below 16 are padded: 5 percent gives
        // 12, hex c, written as 0c. Inputs from 0 to 100 yield exactly two alpha digits.
        if (hexTransparency.length() == 1) {
            hexTransparency =  "0" + hexTransparency;
        }

        return String.format("#%s%s", hexTransparency, hexWithFF);
    }

    /**
     * Replaces color in a single View with color of choice
     *
     * @param view View whose colors will be replaced.
     */
    public static void replaceColorsByTag(View view) {
        Object tag = view.getTag();
        // A view with no tag, or with a tag matching none of the resource strings below, is left
        // unchanged. Tags are compared in turn and only the first match applies.
        if (tag == null) return;
        // This static method has no ColorUtil of its own, so it borrows the application's shared
        // instance.
        ColorUtil colorUtil = SeiMaisApplication.getInstance().getColorUtil();

        if (tag.equals(view.getResources().getString(R.string.tag_app_text_color))) {
            replaceForegroundColor(view, colorUtil.getAppTextColor());
        } else if (tag.equals(view.getResources().getString(R.string.tag_highlight_color))) {
            replaceForegroundColor(view, colorUtil.getHighlightColor());
        }  else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_text_color))) {
            replaceForegroundColor(view, colorUtil.getMenuTextColor());
        } else if (tag.equals(view.getResources().getString(R.string.tag_button_text_color))) {
            replaceForegroundColor(view, colorUtil.getButtonTextColor());
        }else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color))) {
            replaceBackgroundColor(view, colorUtil.getMenuBackgroundColor());
        } else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_light))) {
            // The light variants lighten the menu background by 0.2 here, 0.1 for light_10 and 0.3
            // for lighter.
            replaceBackgroundColor(view, lighter(colorUtil.getMenuBackgroundColor(), 0.2f));
        } else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_light_10))) {
            replaceBackgroundColor(view, lighter(colorUtil.getMenuBackgroundColor(), 0.1f));
        } else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_background_color_lighter))) {
            replaceBackgroundColor(view, lighter(colorUtil.getMenuBackgroundColor(), 0.3f));
        } else if (tag.equals(view.getResources().getString(R.string.tag_bottom_menu_colors))) {
            // This tag sets both the foreground and the background of the same view.
            replaceForegroundColor(view, colorUtil.getMenuTextColor());
            replaceBackgroundColor(view, colorUtil.getMenuBackgroundColor());
        }
    }

    /**
     * Replaces any view's foreground coloring with supplied int color.
     *
     * @param view  View whose colors will be replaced.
     * @param color Color to replace view with
     */
    public static void replaceForegroundColor(View view, int color) {
        // Branch order matters here. AppCompatEditText is a TextView, so it is checked first and
        // only gets its text color, leaving its compound drawables untinted.
        if (view instanceof AppCompatEditText) {
            ((AppCompatEditText) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(color);
            // getCompoundDrawables returns the left, top, right and bottom slots, any of which may
            // be null. Each present drawable is tinted with SRC_IN, so its shape is kept but
            // filled with the new color.
            Drawable[] drawables = textView.getCompoundDrawables();

            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                }
            }
        } else if (view instanceof LinearLayout) {
            // For a LinearLayout, the foreground color is applied as its background.
            replaceBackgroundColor(view, color);
        } else {
            // Other views have an existing shape or gradient background recolored in place,
            // keeping its outline. Any other background is replaced with a flat color.
            Drawable bg = view.getBackground();

            if (bg instanceof ShapeDrawable) {
                ((ShapeDrawable) bg).getPaint().setColor(color);
            } else if (bg instanceof GradientDrawable) {
                ((GradientDrawable) bg).setColor(color);
            } else if (view instanceof ContainerView) {
                view.setBackgroundColor(color);
            } else {
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * Replaces any View's background coloring with supplied int color.
     *
     * @param view  View whose colors will be replaced
     * @param color Color to replace view with
     */
    public static void replaceBackgroundColor(View view, int color) {
        // A view with no background, or with another drawable type, gets a flat color through
        // setBackgroundColor.
        Drawable bg = view.getBackground();
        if (bg instanceof ShapeDrawable) {
            ((ShapeDrawable) bg).getPaint().setColor(color);
        } else if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    public int getColorByTag(String tag) {
        // Covers fewer tags than replaceColorsByTag, with no lightened menu tags. Any unmatched
        // tag falls back to the app text color instead of failing.
        if (tag.equals(ctx.getResources().getString(R.string.tag_app_text_color))) {
            return getAppTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_highlight_color))) {
            return getHighlightColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_bottom_menu_text_color))) {
            return getMenuTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_button_text_color))) {
            return getButtonTextColor();
        } else if (tag.equals(ctx.getResources().getString(R.string.tag_bottom_menu_background_color))) {
            return getMenuBackgroundColor();
        }

        return getAppTextColor();
    }

    public int getAppTextColor() {
        // Nothing is cached, since each call reads the manager. With no configured color the
        // resource default is used, and a configured string that Color.parseColor cannot read
        // throws IllegalArgumentException. The getters below follow the same pattern.
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getAppTextColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.app_text);
        return Color.parseColor(appColor.getColor());
    }

    public ArrayList<AppColor> getListColors() {
        ArrayList<AppColor> colors = SeiMaisApplication.getInstance().getAppColorsManager().getListColors();
        // Never returns null; when the manager supplies a list, it is passed through as is rather
        // than copied here.
        if (colors == null) return new ArrayList<>();
        return colors;
    }

    public int getListColor(int pos) {
        ArrayList<AppColor> colors = SeiMaisApplication.getInstance().getAppColorsManager().getListColors();
        // A missing or empty list gives the resource default, which also avoids a modulo by zero
        // below.
        if (colors == null || colors.isEmpty()) return ContextCompat.getColor(ctx, R.color.home_see_more_bg);
        // Cycles through the configured colors: with 5 colors, pos 7 picks index 2. pos must not
        // be negative, since % would then give a negative index.
        return Color.parseColor(colors.get(pos % colors.size()).getColor());
    }

    public int getMenuBackgroundColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getMenuBackgroundColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.bottom_menu_background_color);
        return Color.parseColor(appColor.getColor());
    }

    public int getMenuTextColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getMenuTextColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.bottom_menu_text_color);
        return Color.parseColor(appColor.getColor());
    }

    public int getStatusBarColor() {
        // ColorUtils.compositeColors draws the transparent_black resource over the header color,
        // so the result is the header color shaded by that resource's alpha.
        return ColorUtils.compositeColors(ContextCompat.getColor(ctx, R.color.transparent_black), getHeaderColor());
    }

    public int getHeaderColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHeaderBackgroundColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.header_menu_background_color);
        return Color.parseColor(appColor.getColor());
    }

    public int getHighlightColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHighlightColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.primary_color);
        return Color.parseColor(appColor.getColor());
    }

    public int getHeaderTextColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getHeaderTextColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.header_menu_text_color);
        return Color.parseColor(appColor.getColor());
    }

    public int getSeeMoreColor() {
        // Reads the button background AppColor, but falls back to the home_see_more_text resource
        // when none is set.
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonBackgroundColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.home_see_more_text);
        return Color.parseColor(appColor.getColor());
    }

    public int getButtonTextColor() {
        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonTextColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.button_text);
        return Color.parseColor(appColor.getColor());
    }

    public int getButtonBackgroundColor(boolean isPressed) {
        // The pressed state ignores the configured button background; it is the highlight color
        // lightened by 0.2.
        if (isPressed) {
            return lighter(getHighlightColor(), 0.2f);
        }

        AppColor appColor = SeiMaisApplication.getInstance().getAppColorsManager().getButtonBackgroundColor();
        if (appColor == null) return ContextCompat.getColor(ctx, R.color.button_background);
        return Color.parseColor(appColor.getColor());
    }

    public Drawable getPictureGradientBackground(float y) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());

        int primary = getHeaderColor();
        int colorWhite = ContextCompat.getColor(ctx, R.color.white);

        // A vertical gradient runs from the header color at 0 to white at y pixels. With REPEAT,
        // it starts over from the header color past y.
        circle.getPaint().setShader(new LinearGradient(0, 0, 0, y,
                primary, colorWhite, Shader.TileMode.REPEAT));

        return circle;
    }

    /**
     * Applies the bottom menu text and background colors to the tagged views
     * under the given root.
     */
    public void updateBottomMenuColors(ViewGroup rootView) {
        String bottomMenuBackground = ctx.getResources().getString(R.string.tag_bottom_menu_background_color);
        ArrayList<View> bottomMenuTextViews = ViewUtil.getViewsByTag(rootView, ctx.getResources().getString(R.string.tag_bottom_menu_text_color));
        // Read once before the loop, so every matched view gets the same value and the manager is
        // queried only once.
        int menuTextColor = getMenuTextColor();

        for (View view : bottomMenuTextViews) {
            // Tagged ViewGroups take the text color as their background, recoloring a shape or
            // gradient in place. TextViews get it as text color and ImageViews as a color filter.
            // Other view types are skipped.
            if (view instanceof ViewGroup) {
                Drawable bg = view.getBackground();

                if (bg instanceof ShapeDrawable) {
                    ((ShapeDrawable) bg).getPaint().setColor(menuTextColor);
                } else if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(menuTextColor);
                } else {
                    view.setBackgroundColor(menuTextColor);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(menuTextColor);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(menuTextColor);
            }
        }

        ArrayList<View> viewsBackground = ViewUtil.getViewsByTag(rootView, bottomMenuBackground);
        int menuBackgroundColor = getMenuBackgroundColor();

        for (View view : viewsBackground) {
            // Only ViewGroups take the menu background; any other view carrying this tag is left
            // unchanged, unlike in replaceColorsByTag.
            if (view instanceof ViewGroup) {
                Drawable bg = view.getBackground();

                if (bg instanceof ShapeDrawable) {
                    ((ShapeDrawable) bg).getPaint().setColor(menuBackgroundColor);
                } else if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(menuBackgroundColor);
                } else {
                    view.setBackgroundColor(menuBackgroundColor);
                }
            }
        }
    }

    /**
     * Replaces all default color formatting for container/child views.
     *
     * @param rootView View containing all child views whose colors need changing
     */
    public void updateContainerColors(ViewGroup rootView) {
        ArrayList<View> viewsWithTintTag = ViewUtil.getViewsByTag(rootView, headerTextColorTag);

        for (View view : viewsWithTintTag) {

            // getHeaderTextColor is called again for each matched view rather than once before the
            // loop.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getHeaderTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getHeaderTextColor());
            }
        }

        ArrayList<View> viewsBackground = ViewUtil.getViewsByTag(rootView, headerBackgroundColorTag);

        for (View view : viewsBackground) {
            // Only ViewGroups get the header background. It is set through setBackgroundColor, so
            // a shape or gradient background is not recolored in place as in
            // updateBottomMenuColors.
            if (view instanceof ViewGroup) {
                view.setBackgroundColor(getHeaderColor());
            }
        }

        // Only direct children are walked here. For each child, onContainerUpdated runs before the
        // recursive call on that same child, so deeper levels are recolored after the
        // notification.
        for (int i = 0; i < rootView.getChildCount(); ++i) {
            View v = rootView.getChildAt(i);

            if (v instanceof ContainerAwareView) {
                ((ContainerAwareView) v).onContainerUpdated();
            }

            // Recursively call this for any viewgroups
            if (v instanceof ViewGroup) {
                updateContainerColors((ViewGroup) v);
            }
        }
    }
}
