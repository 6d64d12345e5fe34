/*
 * An empty class with no fields or methods; nothing in it runs.
 */
package prirelor.gmmp.data.scanner;

public class GMMLScanner {
}
