/*
 * Adds a byte-array overload of decode to the generic Decoder contract.
 */
package prirelor.gmmp.util.binary;

public interface BinaryDecoder extends Decoder
{
	public byte[] decode(byte[] bytes) throws Exception;
}
