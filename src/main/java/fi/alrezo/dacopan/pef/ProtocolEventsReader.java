package fi.alrezo.dacopan.pef;

import fi.alrezo.dacopan.model.DataView;
import fi.alrezo.dacopan.ui.ProgressIndicator;

import java.io.Reader;

/**
 * Able to read protocol event data from a Reader,
 * storing it inside a DataView object.
 */
public interface ProtocolEventsReader {

    /**
     * 
     * @param reader
     *            reader to read data from
     * @param view
     *            dataview to store the data in
     * @param indicator
     *            progress indicator to update while reading. Can be null.
     * @throws ProtocolEventsDataException
     *             if the data could not be loaded correctly
     */
    void read(Reader reader, DataView view, ProgressIndicator indicator)
            throws ProtocolEventsDataException;

}
