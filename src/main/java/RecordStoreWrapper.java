/*
 * Opens a named RMS record store, creating it if absent, and converts strings to and from record
 * bytes at two bytes per char. readAll returns every readable record's string and appends each
 * record's id to recordIds in the same order. Errors are caught: a failed open leaves recordStore
 * null, and writeRecord returns -1.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreWrapper{
  RecordStore recordStore;
  String storeName;
  Vector recordIds = new Vector();
  
  public RecordStoreWrapper(String storeName) {
    this.storeName = storeName;
    try{
    recordStore = RecordStore.openRecordStore(storeName, true);
    }catch(Exception e) {}
    
  }
  
  public Vector readAll()
  {
    Vector v = new Vector();
    byte rawData [];
    StringBuffer text;
    // Ids are probed upward from 1. An id that throws a RecordStoreException, such as a deleted
    // one, is skipped without being counted, and the loop stops once counted equals getNumRecords.
    // With ids 1 and 3 present, 2 is skipped and reading stops after 3.
    int recordId = 1;
    int counted = 0;
    try{
    if(recordStore.getNumRecords() == 0)
    {
      return v;
    }
    while(
          counted <= recordStore.getNumRecords() )
          {
      try {
      rawData = recordStore.getRecord(recordId);
      int charIndex;        
       text = new StringBuffer();
       // each char is stored as two bytes, low byte first
       for(charIndex = 0; charIndex < rawData.length/2; charIndex++)
       {
         text.append((char) ( ( (char)rawData[charIndex*2] )| ( (char)rawData[charIndex*2 + 1]<<8 )   ) );
       }
       v.addElement(new String(text));
       recordIds.addElement(new Integer(recordId));
       counted++;
       if(counted == recordStore.getNumRecords())
       {
         break;
       }
       recordId++;
       }
       catch (RecordStoreFullException rse) {
       }    
     catch(NullPointerException e){break;}
       catch(RecordStoreException e) {recordId++;}

       }      
    }catch(RecordStoreNotOpenException e){}
        return v;
  }
  
  public void deleteStore() {
    try{
      recordStore.closeRecordStore();
      // After this the wrapper holds no open store; HighScores builds a new wrapper instead of
      // reusing this one.
      recordStore = null;      
      RecordStore.deleteRecordStore(storeName);
  }catch(Exception e) {}
  }
  
  public int writeRecord(String str) {
    byte raw_data[] = new byte[str.length()*2];
    try{
    for(int i = 0; i < str.length(); i++) {
      // Low byte first, then high byte, matching readAll; 'A' becomes 0x41, 0x00.
      raw_data[i*2] = (byte)(str.charAt(i));    
      raw_data[i*2+1] = (byte)(str.charAt(i) >> 8) ;
    }
    // The id returned by addRecord becomes the entry's recordId.
    return ( recordStore.addRecord(raw_data, 0, raw_data.length) );
    }catch(Exception e) {}
    return -1;
  }
    
}
