/*
 * Converts density-independent pixels to whole screen pixels using the display metrics of the
 * given context.
 */
package decom.material;

import android.content.Context;
import android.util.TypedValue;

class Density{
	/**
	 * 
	 * @param c 上下文
	 * @param dp
	 * @return &nbsp;返回四舍五入的dp值的px<br>(非dp)
	 */
   public static int dp2px(Context c,float dp) {
       // applyDimension multiplies dp by the display density, and Math.round gives the nearest
       // int. For example, 10 dp at density 1.5 becomes 15 px.
       return Math.round(android.util.TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
    		   c.getResources().getDisplayMetrics()));
   } 
}
