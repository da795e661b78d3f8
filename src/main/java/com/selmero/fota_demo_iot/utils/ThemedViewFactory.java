/*
 * Builds views from layout tag names during inflation and paints most of them with the primary and
 * secondary colors from ThemeColors. For each tag the inflater passes in, onCreateView picks a
 * constructor from a switch, applies background, text or tint colors, and returns the view.
 * Unknown names fall through to reflection, which builds a class only if one of its directly
 * declared interfaces has "IColor" in its name. A null return leaves creation to the inflater.
 * darken and scaleBrightness derive shaded colors, and getAttrResourceId reads a view's id from
 * its attributes before the view exists.
 */
package com.selmero.fota_demo_iot.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionBarOverlayLayout;
import android.support.v7.widget.AlertDialogLayout;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.ContentFrameLayout;
import android.support.v7.widget.DialogTitle;
import android.support.v7.widget.FitWindowsLinearLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.selmero.fota_demo_iot.R;
import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.lang.reflect.Constructor;

/**
 * 布局加载时按标签名创建view，并套用主题颜色
 */
public class ThemedViewFactory {

	public static LayoutInflaterFactory viewFactory = new LayoutInflaterFactory(){
		String[] configs = AppConfig.getInstance().configValues.split(",");
		@SuppressLint("RestrictedApi")
		@Override
		public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
			// Stays null for tags this factory skips or cannot build; a LayoutInflaterFactory that
			// returns null lets the inflater create the view itself.
			View view = null;
			// The id is read from the raw attributes because no view exists yet; getAttrResourceId
			// returns 0 when the tag has no android:id.
			int resourceId = getAttrResourceId(context, attrs, android.R.attr.id);
            switch (name) {

                case "ImageView":
                case "android.support.v7.widget.AppCompatImageView":
					view = new ImageView(context,attrs);
                    // The transparent background is set before the file_iv check, so file_iv loses
                    // its XML background too, though its image is not tinted.
                    view.setBackgroundResource(R.color.transparent);
                    //file_iv 保持原色，不着色
                    if(view.getId()==R.id.file_iv)break;
                    ((ImageView)view).setColorFilter(ThemeColors.secondaryColor);
					break;
				case "ImageButton":
                case "android.support.v7.widget.AppCompatImageButton":
					view = new ImageButton(context,attrs);
                    view.setBackgroundColor(ThemeColors.primaryColor);
					break;
                case "android.support.v4.widget.DrawerLayout":
                    view = new android.support.v4.widget.DrawerLayout(context,attrs);
                    view.setBackgroundColor(ThemeColors.primaryColor);
                    break;
                case "Toolbar":
                case "android.support.v7.widget.Toolbar":
                    view = new Toolbar(context,attrs);
                    view.setBackgroundColor(ThemeColors.primaryColor);
                    break;

                case "TextView":
                case "android.support.v7.widget.AppCompatTextView":
                    // Compares the exact simple class name, so a TextView inside
                    // PercentRelativeLayout or another RelativeLayout subclass does not match and
                    // is still themed.
                    if(parent != null && "RelativeLayout".equals(parent.getClass().getSimpleName())){
                        view = new TextView(context,attrs);
                        break;
                    }
                    // Snackbar text keeps the colors the snackbar gives it.
                    if (resourceId == R.id.snackbar_text) {
                        view = new TextView(context,attrs);
                        break;
                    }
                    // Any other TextView gets secondary-colored text on a transparent background,
                    // so the themed layout behind it shows through.
                    view = new TextView(context,attrs);
                    ((TextView)view).setTextColor(ThemeColors.secondaryColor);
                    view.setBackgroundResource(R.color.transparent);
                    //如果是包裹对话框消息的LinearLayout，则去除其背景
					if(parent instanceof LinearLayout && view.getId()== android.R.id.message){
						parent.setBackgroundResource(R.color.transparent);
					}
                    break;
                case "LinearLayout":
                    view = new LinearLayout(context, attrs);
                    view.setBackgroundColor(ThemeColors.primaryColor);
                    // The log container is one shade darker than the other layouts; a primary
                    // color with HSV value 1.0 becomes 0.9.
                    if(view.getId()== R.id.ll_log_catch){
                        view.setBackgroundColor(darken(ThemeColors.primaryColor));
                    }
                    break;
				case "RelativeLayout":
					view = new RelativeLayout(context, attrs);
					// A RelativeLayout whose parent has no id, or that has no parent, keeps the
					// background from its XML.
					if(parent != null && parent.getId()!=View.NO_ID)view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "FrameLayout":
					view = new FrameLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.FitWindowsLinearLayout":
					view = new FitWindowsLinearLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.ContentFrameLayout":
					view = new ContentFrameLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "com.zhy.android.percent.support.PercentRelativeLayout":
					view = new PercentRelativeLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.design.widget.AppBarLayout":
					view = new AppBarLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "com.zhy.android.percent.support.PercentLinearLayout":
					view = new PercentLinearLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.AlertDialogLayout":
					view = new AlertDialogLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.DialogTitle":
					view = new DialogTitle(context,attrs);
					((DialogTitle)view).setTextColor(ThemeColors.secondaryColor);
					break;
				case "android.support.v7.view.menu.ListMenuItemView":
					view = new ListMenuItemView(context,attrs);
					break;
				case "android.support.v7.widget.ActionBarContextView":
					view = new ActionBarContextView(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.ActionBarOverlayLayout":
					view = new ActionBarOverlayLayout(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;
				case "android.support.v7.widget.ActionBarContainer":
					view = new ActionBarContainer(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;

                // Buttons invert the palette, with secondary background and primary text, so they
                // stand out from primary-colored layouts.
                case "Button":
					view = new Button(context,attrs);
                    ((TextView)view).setTextColor(ThemeColors.primaryColor);
                    view.setBackgroundColor(ThemeColors.secondaryColor);
					break;

				// The AppCompat tag names here are answered with the plain framework classes, so
				// these views are not AppCompat subclasses and keep only their XML and theme
				// colors.
				case "CheckBox":
				case "android.support.v7.widget.AppCompatCheckBox":
					view = new CheckBox(context,attrs);
					break;

				case "RadioButton":
				case "android.support.v7.widget.AppCompatRadioButton":
					view = new RadioButton(context,attrs);
					break;

				case "EditText":
				case "android.support.v7.widget.AppCompatEditText":
					view = new EditText(context,attrs);
					break;

				case "Switch":
					view = new Switch(context,attrs);
					break;

				case "android.support.v7.widget.SwitchCompat":
					view = new SwitchCompat(context,attrs);
					break;

				case "SeekBar":
				case "android.support.v7.widget.AppCompatSeekBar":
					view = new SeekBar(context,attrs);
					break;

				case "ProgressBar":
				// A MaterialProgressBar tag yields a plain ProgressBar, so no
				// MaterialProgressBar-specific behavior is present.
				case "me.zhanghai.android.materialprogressbar.MaterialProgressBar":
					view = new ProgressBar(context,attrs);
					break;

				case "android.support.v7.view.menu.ActionMenuItemView":
					view = new ActionMenuItemView(context,attrs);
                    ((TextView)view).setTextColor(ThemeColors.secondaryColor);
					break;

				case "android.support.v7.widget.RecyclerView":
					view = new RecyclerView(context,attrs);
					view.setBackgroundColor(ThemeColors.primaryColor);
					break;

				case "android.support.v4.widget.NestedScrollView":
					view = new NestedScrollView(context,attrs);
					break;

				case "ListView":
					view = new ListView(context,attrs);
					break;

				case "ScrollView":
					view = new ScrollView(context,attrs);
                    view.setBackgroundColor(ThemeColors.primaryColor);
					break;

                case "View":
                    // Bare View tags are filled with the secondary color, so they contrast with
                    // the primary backgrounds around them.
                    view = new View(context,attrs);
                    view.setBackgroundColor(ThemeColors.secondaryColor);
					break;

				case "android.support.v4.view.ViewPager":
					view = new ViewPager(context,attrs);
					break;

				case "Spinner":
				case "android.support.v7.widget.AppCompatSpinner":
					// Both Spinner tag names produce an AppCompatSpinner.
					view = new AppCompatSpinner(context,attrs);
					break;

				case "android.support.design.widget.TextInputLayout":
					view = new TextInputLayout(context,attrs);
					break;

				case "android.support.design.widget.TextInputEditText":
					view = new TextInputEditText(context,attrs);
					break;

				case "android.support.design.widget.TabLayout":
					view = new TabLayout(context,attrs);
					break;

				case "android.support.design.widget.NavigationView":
					// The navigation drawer uses the inverted palette, with secondary background
					// and primary item text, like buttons.
					view = new NavigationView(context,attrs);
					view.setBackgroundColor(ThemeColors.secondaryColor);
					((NavigationView) view).setItemTextColor(ColorStateList.valueOf(ThemeColors.primaryColor));
					break;

				case "android.support.design.widget.BottomNavigationView":
					view = new android.support.design.widget.BottomNavigationView(context,attrs);
					break;

				case "android.support.design.widget.FloatingActionButton":
					view = new FloatingActionButton(context,attrs);
					break;

				case "android.support.design.widget.CoordinatorLayout":
					view = new CoordinatorLayout(context,attrs);
					break;

				case "CheckedTextView":
					view = new CheckedTextView(context,attrs);
                    ((CheckedTextView)view).setTextColor(ThemeColors.secondaryColor);
					// setCheckMarkTintList exists only from API 21, so on older devices the check
					// mark keeps its default color.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						((CheckedTextView) view).setCheckMarkTintList(ColorStateList.valueOf(ThemeColors.secondaryColor));
					}
					break;

				case "com.android.internal.widget.ButtonBarLayout":
					// The framework-internal tag name is answered with the support-library
					// ButtonBarLayout.
					view = new ButtonBarLayout(context,attrs);
					break;

				case "android.support.design.internal.NavigationMenuItemView":
					view = new NavigationMenuItemView(context,attrs);
					break;
				//以下标签不在此创建
				case "ViewStub":
				case "fragment":
				case "include":
				case "Space":
					// view stays null, so the inflater handles these special tags itself.
					break;

				default:
					//实现了IColor的自定义view通过反射创建并设置颜色
					try {
						view = null;
						// The tag name must be a fully qualified class name here. A short name not
						// listed above throws ClassNotFoundException, which is logged, and null is
						// returned.
						Class viewClass = Class.forName(name);
						// getInterfaces lists only interfaces the class declares itself, not those
						// it inherits from a superclass.
						Class[] interfaces = viewClass.getInterfaces();
						// A class with no declared interfaces is left to the inflater.
						if(interfaces.length<=0)break;
						for (int i = 0; i < interfaces.length; i++) {
							// Matches on a substring of the interface's qualified name, not on the
							// IColor type itself.
							if (interfaces[i].getName().contains("IColor")) {
								try {
									// Requires a (Context, AttributeSet) constructor.
									// setAccessible lets a non-public one be used, and a missing
									// constructor is logged and leaves view null.
									Constructor constructor = viewClass.getDeclaredConstructor(new Class[]{Context.class, AttributeSet.class});
									constructor.setAccessible(true);
									view = (View) constructor.newInstance(new Object[]{context, attrs});
									((IColor) view).setColor(darken(ThemeColors.secondaryColor));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
			}
			return view;
		}
	};

	/**
	 * Scales the HSV value by 0.9. Hue and saturation are unchanged, so white (value 1.0) becomes
	 * a light grey with value 0.9.
	 */
	public static int darken(int color) {
		float factor = 0.9f;
		return scaleBrightness(color, factor);
	}

	/**
	 * A factor of exactly 1 skips the HSV round trip and returns the color untouched. Any other
	 * factor goes through colorToHSV and HSVToColor, which ignore the input alpha, so the result
	 * is always opaque.
	 */
	public static int scaleBrightness(int color, float factor) {
		if (factor != 1.f) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] *= factor;
			color = Color.HSVToColor(hsv);
		}
		return color;
	}

	public static int getAttrResourceId(Context context, AttributeSet attrs, int attr) {
		// Resolves just the one requested attribute against the context's theme.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
		// 0 is the fallback when the attribute is absent or does not refer to a resource.
		int attrId = a.getResourceId(0, 0);
		// TypedArrays are pooled by the framework, so each one must be recycled after use.
		a.recycle();
		return attrId;
	}

	public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
		// wrap may return a different Drawable object than the one passed in. The tint is set on
		// that object, so callers must use the returned drawable, not the original.
		Drawable rDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable);
		android.support.v4.graphics.drawable.DrawableCompat.setTintList(rDrawable, colorStateList);
		return rDrawable;
	}
}
