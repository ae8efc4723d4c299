/*
 * Styles an EditText with shared padding, text color, hint color, background and text size from
 * app resources. Every constructor calls initStyle after the superclass constructor, so these
 * values replace any padding, colors, background or size given through XML attributes or a default
 * style.
 */
package com.xf.grid.screen.ui.lib;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.xf.grid.screen.R;

public class CommonEditText extends EditText {

    protected Resources resources;

    public CommonEditText(Context context) {
        super(context);
        initStyle(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The context and attrs arguments are not read. Resources come from getContext() and are kept
     * in the protected resources field, which is set by the time any constructor returns.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        resources = getContext().getResources();

        // Dimensions are truncated to whole pixels for setPadding, so 12.6 becomes 12.
        int horizontalPadding = (int) resources.getDimension(R.dimen.padding_common_input_h);
        int verticalPadding = (int) resources.getDimension(R.dimen.padding_common_input_v);

        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        this.setTextColor(resources.getColor(R.color.txt_input_common));
        this.setHintTextColor(resources.getColor(R.color.hint_et_common_input));
        this.setBackgroundResource(R.drawable.bg_input_common);
        // getDimension already returns pixels scaled for the display, so COMPLEX_UNIT_PX keeps the
        // size from being scaled a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_common_input_text));
    }
}
