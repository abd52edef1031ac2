/*
 * A checkbox that hides its standard button and shows one of two icons as its background, built
 * from XML attributes and tinted with the app's theme color. The attribute constructor registers
 * the view as its own change listener, builds both icons, and applies the one matching the
 * starting state; each later toggle swaps the background in onCheckedChanged. The one-argument
 * constructor builds no icons and sets no listener.
 */
package a2z.Mobile.BaseMultiEvent.widgets;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class IconCheckBox extends CheckBox implements CompoundButton.OnCheckedChangeListener{

        private IconDrawable mCheckedIcon;
        private IconDrawable mUnCheckedIcon;

    public IconCheckBox(Context context) {
            super(context);
    }

    public IconCheckBox(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Registered only after super() has applied any XML checked state, so that state fires
            // no callback here; the branch below applies the first icon instead.
            setOnCheckedChangeListener(this);
            // A transparent button drawable hides the default check mark, leaving only the
            // background icon visible.
            this.setButtonDrawable(R.drawable.ic_transparent);
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconCheckBox, 0, 0);

            try {
                // The icon size in dp defaults to 12. Dashes become underscores to match the enum
                // constant names, so a name with no matching constant throws here.
                mCheckedIcon = new IconDrawable(getContext(), Iconify.IconValue.valueOf(ta.getString(R.styleable.IconCheckBox_iconChecked).replace("-", "_"))).color(AppSettings.get().getThemeColor(getContext())).sizeDp(ta.getInt(R.styleable.IconCheckBox_iconSizeDp, 12));
                // Both icons share the same size attribute, so they render at one size.
                mUnCheckedIcon = new IconDrawable(getContext(), Iconify.IconValue.valueOf(ta.getString(R.styleable.IconCheckBox_iconUnchecked).replace("-","_"))).color(AppSettings.get().getThemeColor(getContext())).sizeDp(ta.getInt(R.styleable.IconCheckBox_iconSizeDp, 12));

                // setBackground exists only from API 16 (JELLY_BEAN); older releases need the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (isChecked())  {
                        setBackground(mCheckedIcon);
                    } else {
                        setBackground(mUnCheckedIcon);
                    }
                } else {
                    if (isChecked()) {
                        setBackgroundDrawable(mCheckedIcon);
                    }else{
                        setBackgroundDrawable(mUnCheckedIcon);
                    }
                }
            } finally {
                // Runs even when an icon name is not a valid constant and valueOf throws.
                ta.recycle();
            }
        }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isChecked) {
                buttonView.setBackground(mCheckedIcon);
            } else {
                buttonView.setBackground(mUnCheckedIcon);
            }
        } else {
            if (isChecked) {
                buttonView.setBackgroundDrawable(mCheckedIcon);
            }else{
                buttonView.setBackgroundDrawable(mUnCheckedIcon);
            }
        }
    }
}
