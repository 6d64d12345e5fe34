/*
 * Generic contract that turns one object into its decoded form and may throw any exception.
 */
package prirelor.gmmp.util.binary;

public interface Decoder
{
	public Object decode(Object thing) throws Exception;
}
