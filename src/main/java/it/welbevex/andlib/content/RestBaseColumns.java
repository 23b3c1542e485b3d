package it.welbevex.andlib.content;

import android.provider.BaseColumns;

/**
 * The columns of a table whose rows mirror the resources of a REST server.
 */
public interface RestBaseColumns extends BaseColumns {

}
