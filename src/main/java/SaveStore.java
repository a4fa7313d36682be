import javax.microedition.rms.RecordStore;

/**
 * Keeps twelve integer slots from a record store in memory and writes back only the slots marked
 * dirty. Int slot i is stored in record id i+1.
 */
public class SaveStore
{
	 /**
     * The name of our record store.
     */
    private static final String storeName = "data0";
    /**
     * Index of the first slot.
     */
    public static final int FIRST_RECORD = 0;
 
    /**
     * dirty is sized by this, and flush() indexes it up to VALUE_SLOTS, so it must not be smaller
     * than VALUE_SLOTS.
     */
    public static final int RECORD_COUNT = 12; 
    /**
     * The number of integer fields in our temporary data store.
     */
    private static final int VALUE_SLOTS = 12;
    /**
     * Temporary data store for string values.
     */
    private String[] strings = new String[0];
     /**
     * Temporary data store for integer values.
     */
    public int[] values = new int[ VALUE_SLOTS ];
    /**
     * Temporary data store for tracking fields that have changed since the last time
     * they were written to the recordstore.
     */
    private boolean[] dirty;
    /**
     * The recordstore.
     */
    private RecordStore store = null;
    
    /**
     * Constructor.  Creates a RecordStore if it does not already exist,
     * and loads it into a temporary data store.
     */
    public SaveStore()
    {
        try
        {
            //create the recordstore
            this.store = RecordStore.openRecordStore(storeName, true);
            //fill with blank data if it was just created.
            if(store.getNumRecords() < RECORD_COUNT)
            {
                // Each blank record holds one byte that parseInt reads as 0.
                byte[ ] nullByte = new byte[]{48};
                for(int i =0; i <= RECORD_COUNT; i++)
                {
                    store.addRecord(nullByte, 0, 1);
                }
            }
            
        }//end try
        catch(Exception ex){ }
        // Load all data into temp data stores; record ids start at 1.
        int slot = 1;
        // no string slots are stored
        for(int i = 0; i < 0; i++)
        {
            strings[i] = readRecord(slot++);
        }
        for(int i = 0; i < VALUE_SLOTS; i++)
        {
            values[i] = readInt(slot++);
        }
        
        // One flag per record, cleared when flush() writes that record.
        dirty = new boolean[RECORD_COUNT];
        for (int i = 0; i < RECORD_COUNT;i ++)
        {
            dirty[i] = false;
        }
    }//end constructor
    

    /**
     * Set a value into the temporary data store.  It will not be written to
     * the recordstore until flush() is called, or the recordstore is closed.
     *
     * @param stringSlot   The id string slot.
     * @param value        A string value.
     * @see #setInt
     */
    public void setString(int stringSlot, String value)
    {
        strings[stringSlot] = value;
        dirty[stringSlot] = true;
    }
    
    /**
     * Set a value into the temporary data store.  It will not be written to
     * the recordstore until flush() is called, or the recordstore is closed.
     *
     * @param intSlot   The integer slot.
     * @param value        An integer value.
     * @see #setString
     */
    public void setInt(int intSlot, int value)
    {
        values[intSlot] = value;
        // Int slot i uses dirty flag i because no string slots come before it.
        dirty[0 + intSlot] = true;
    }
    
    /**
     * Write an item to the recordstore.
     *
     * @param id   The id to the recordstore: 1 for the first slot.
     * @param value     The value to write.
     * @return          Whether the record was written.
     */
    private boolean writeRecord(int id, String value)
    {  
        byte[ ] buffer = value.getBytes();
        try
        {
            // setRecord replaces the record's whole contents, so a shorter value leaves no stale
            // bytes behind.
            store.setRecord(id, buffer, 0, buffer.length);
            return true;
        }//end try
        catch(Exception ex){ }        
        return false;
    }//end writeRecord
    
    /**
     * Read a record from the recordstore.
     *
     * @param id  The id of the record to read: 1 for the first slot.
     * @return          The record data, or null if an error occurred.
     */
    private String readRecord(int id)
    {  
        try
        {
            String value = "";
            byte[ ] buffer = store.getRecord(id);
            //return "0" for an empty record.
            if (buffer == null) return "0";
            for (int i = 0; i < buffer.length; i++)
            {
                // One char per byte, which matches the digit text written by flush().
                value += (char) buffer[i];
            }
            return value;
        }
        catch(Exception ex){ }        
        // Reached when the read fails, or when the store could not be opened (store is null);
        // parseInt turns this null into 0.
        return null;
    }//end readRecord
    
    /**
     * Read an int from the recordstore.
     *
     * @param id    The id of the record to read: 1 for the first slot.
     */
    int readInt(int id)
    {
        return parseInt(readRecord(id));
    }//end readInt
    
    /**
     * Convert a string to an int.
     * @param str The string to parse.
     * @return The int value represented by the string (e.g. "123" => 123).
     */
    private int parseInt(String str)
    {
        if(str == null)
        {               
            // A failed read counts as 0.
            return 0;
        }//end if number is null
        int ret = 0;
        // Digits only. For example, "207" gives ((2*10)+0)*10+7 = 207. A '-' is not handled, so
        // only non-negative values read back as written.
        for (int p1 = 0; p1 < str.length(); p1++)
        {
            ret *= 10;
            ret += str.charAt(p1) - '0';
        }//end for p1
        return ret;
    }//end parseInt
    
    /**
     * Write all the changed fields into the recordstore.  This is called automatically
     * when the store is closed.
     */
    public void flush()
    {
        // id is post-incremented when its flag is checked, so inside the if it is already one
        // ahead. That value is the 1-based record id that writeRecord needs.
        int id = 0;
        //check for changed values in the stringSlot and write them to the recordstore.
        for (int i = 0; i < 0; i++)
        {
            if (dirty[id++])
            {
                dirty[id - 1] = !writeRecord(id, strings[i]);
            }//end if string at i has value
        }//end for all string slots
        //check for changed values in the intSlot and write them to the recordstore.
        for (int i = 0; i < VALUE_SLOTS; i++)
        {
            if (dirty[id++])
            {
                // Stored as decimal text so that parseInt can read it back. A write that fails
                // leaves its flag set, so the next flush() tries it again.
                dirty[id - 1] = !writeRecord(id, String.valueOf(values[i]));
            }//end if value at i has changed
        }//end for all value slots
    }//end flush
    
    /**
     * Close the data store - must be closed when finished or data will be lost.
     */
    public void close()
    {
        //call flush to save all changed values in the table.
        flush();
        // store is nulled after the first close, so a second close skips the close call.
        if (store == null)
        {
            return;
        }
        try
        {
            store.closeRecordStore();
            store = null;
            System.gc();//request a garbage collecting cycle
        }//end try
        catch (Exception ex)
        {
        }
    }//end close
    
    /**
     * Delete the recordstore
     *
     * @param recordStoreName String - the name of the recordstore to be deleted (e.g. "data")
     */
    public static void deleteStore(String recordStoreName)
    {
        try
        {
            // The store must be closed first, because deleteRecordStore throws while it is open.
            // Any failure here is ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        }//end try
        catch(Exception e){ }
    }//end deleteStore

}//end class SaveStore
