/*
 * Describes an object that holds a smart-playlist filter, replaces it, and builds query parameters
 * from it. DefaultImpls carries the shared method bodies.
 */
package app.filter;

import query.QueryGroupBy;
import query.QueryOrderBy;
import query.QueryParams;
import query.Projection;

import app.query.NamedField;
import app.albums2.MergeableNode;
import app.smartplaylist.SmartPlaylist;

import java.util.List;

public interface FilterProvider {

        /**
         * Default bodies are static and take the provider as an explicit first argument, so
         * implementers can forward their own methods to them.
         */
        final class DefaultImpls {
            public static QueryParams filter(FilterProvider filterProvider, List<? extends NamedField> list, Projection projection, List<QueryOrderBy> list2, QueryGroupBy queryGroupBy) {
                // The query is built by whatever playlist getFilter returns at call time.
                return filterProvider.getFilter().buildQuery(list, projection, list2, queryGroupBy);
            }

            public static void applyFilter(FilterProvider filterProvider, MergeableNode mergeableNode) {
                // Only the node's root playlist is kept, not the node itself.
                filterProvider.setFilter(mergeableNode.getRoot());
            }
        }

        SmartPlaylist getFilter();

        QueryParams filter(List<? extends NamedField> list, Projection projection, List<QueryOrderBy> list2, QueryGroupBy queryGroupBy);

        void setFilter(SmartPlaylist smartPlaylist);
    }
