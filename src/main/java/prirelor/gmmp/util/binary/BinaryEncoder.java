/*
 * Adds a byte-array overload of encode to the generic Encoder contract.
 */
package prirelor.gmmp.util.binary;

public interface BinaryEncoder extends Encoder
{
	public byte[] encode(byte[] bytes) throws Exception;
}
