/*
 * An ArrayList that holds listeners; it adds no behaviour of its own.
 */
package unnamed;

import java.util.ArrayList;

public class ListenerList<T> extends ArrayList<T> {
}
