/*
 * Generic contract that turns one object into its encoded form and may throw any exception.
 */
package prirelor.gmmp.util.binary;

public interface Encoder
{
	public Object encode(Object thing) throws Exception;
}
