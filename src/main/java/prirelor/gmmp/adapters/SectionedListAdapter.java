package prirelor.gmmp.adapters;

/**
 * The sectioned list of a library section: its shortcut rows, then its content.
 */
public class SectionedListAdapter extends SectionedAdapter {
}
