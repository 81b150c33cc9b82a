/*
 * Abstract hook for subclasses to define how the length of a character sequence is counted.
 */
package decom.material.validation;

public abstract class METLengthChecker {

	/**
	 * 获取自定义的字符spanding后的长度
	 */
	public abstract int getLength(CharSequence text);


}
