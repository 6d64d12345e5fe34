package prirelor.gmmp.data.source;

import android.content.Context;
import android.database.Cursor;

/**
 * This method returns a cursor that contains extra data about a type
 */
public interface IExtraDataQueryBuilder {
	public Cursor buildQuery( Context TheContext, long Argument );
}
