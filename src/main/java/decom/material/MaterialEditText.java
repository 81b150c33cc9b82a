package decom.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with an underline and a floating label above the text. The label shows once there is
 * text, unless the floating label mode is 0 (none); in mode 2 (highlight) it takes the primary
 * colour while focused. Its text is the hint unless another one is set. The underline is drawn
 * in the primary colour while focused and in the underline colour otherwise.
 */
public class MaterialEditText extends EditText {

	/**
	 * Free for the caller, e.g. the last text a TextWatcher wrote.
	 */
	public String preValue = "";

	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final int labelTextSize;
	private final int spacing;
	private int primaryColor;
	private int underlineColor;
	private int floatingLabel = 1;
	private int floatingLabelPadding;
	private CharSequence floatingLabelText;

	public MaterialEditText(Context context) {
		this(context, null);
	}

	public MaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelTextSize = Density.dp2px(context, 12);
		spacing = Density.dp2px(context, 8);
		primaryColor = getCurrentTextColor();
		underlineColor = getCurrentHintTextColor();
		setBackgroundDrawable(null);
		updatePadding();
	}

	public void setPrimaryColor(int color) {
		primaryColor = color;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	/**
	 * 0 none, 1 normal, 2 highlight.
	 */
	public void setFloatingLabel(int mode) {
		floatingLabel = mode;
		updatePadding();
	}

	public void setFloatingLabelPadding(int padding) {
		floatingLabelPadding = padding;
		updatePadding();
	}

	/**
	 * Null goes back to the hint.
	 */
	public void setFloatingLabelText(CharSequence text) {
		floatingLabelText = text;
		invalidate();
	}

	private void updatePadding() {
		int top = spacing + (floatingLabel == 0 ? 0 : labelTextSize + floatingLabelPadding);
		setPadding(getPaddingLeft(), top, getPaddingRight(), spacing * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getScrollX() + getPaddingLeft();
		int right = getScrollX() + getWidth() - getPaddingRight();
		float lineY = getScrollY() + getHeight() - spacing;
		boolean focused = hasFocus();
		paint.setColor(focused ? primaryColor : underlineColor);
		canvas.drawRect(left, lineY, right, lineY + Density.dp2px(getContext(), focused ? 2 : 1), paint);

		CharSequence label = floatingLabelText != null ? floatingLabelText : getHint();
		if (floatingLabel != 0 && getText().length() > 0 && !TextUtils.isEmpty(label)) {
			paint.setColor(floatingLabel == 2 && focused ? primaryColor : getCurrentHintTextColor());
			paint.setTextSize(labelTextSize);
			paint.setTypeface(getTypeface());
			label = TextUtils.ellipsize(label, paint, right - left, TextUtils.TruncateAt.END);
			canvas.drawText(label, 0, label.length(), left, getScrollY() + spacing / 2 + labelTextSize, paint);
		}
	}
}
