// Stand-in for the maker's engine: an object saved into and loaded from an ordered state file.
package com.welronix.system.saving.ordered;

import com.welronix.system.saving.StateSaverException;

/** Writes its fields in saveState and reads them back in the same order in initWithStateLoader. */
public interface OrderedSavable {
    void saveState(OrderedStateSaver saver);

    void initWithStateLoader(OrderedStateLoader loader) throws StateSaverException;
}
