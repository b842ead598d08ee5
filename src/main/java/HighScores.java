/*
 * Keeps a list of score entries loaded from a named record store, ordered highest score first, and
 * writes changes back to that store. The constructor and reset read every stored string through
 * RecordStoreWrapper.readAll and pair the i-th string with the i-th id in the wrapper's recordIds
 * before sorting. addEntry inserts into the ordered list, trims it to ten entries and rewrites the
 * whole store.
 */
import java.util.Vector;

public class HighScores {
  public Vector         entries = new Vector();
  public String         storeName;
  private RecordStoreWrapper store;

  public HighScores(String name) {
    storeName = name;
    store = new RecordStoreWrapper(name);
    Vector v = store.readAll();
    for (int i = 0; i < v.size(); i++) {
      ScoreEntry e = new ScoreEntry((String)v.elementAt(i));
      // This relies on readAll filling recordIds in step with the strings it returns, so index i
      // names the same record in both vectors.
      e.recordId = ((Integer)store.recordIds.elementAt(i)).intValue();
      entries.addElement(e);
    }
    sortEntries();
  }

  public void reset() {
    // The old store is deleted before reopening, so the reread that follows finds an empty store
    // and the list ends up empty.
    store.deleteStore();
    System.gc();
    store = new RecordStoreWrapper(storeName);
    Vector v = store.readAll();
    entries = new Vector();
    for (int i = 0; i < v.size(); i++) {
      ScoreEntry e = new ScoreEntry((String)v.elementAt(i));
      e.recordId = ((Integer)store.recordIds.elementAt(i)).intValue();
      entries.addElement(e);
    }
    sortEntries();
  }

  public void sortEntries() {
    ScoreEntry current, next;
    for (int i = 0; i <= entries.size(); i++) {
      for (int j = 0; j < entries.size()-1; j++) {
        current = (ScoreEntry)entries.elementAt(j);
        next = (ScoreEntry)entries.elementAt(j+1);
        // Higher score first; on equal scores the larger record id goes first, so scores 5 (id 1)
        // and 5 (id 2) end as id 2 then id 1.
        if (next.score > current.score || next.score == current.score && next.recordId > current.recordId) {
          entries.setElementAt(next, j);
          entries.setElementAt(current, j+1);
        }
      }
    }
  }

  public int addEntry(ScoreEntry e) {
    for (int i = 0; i < entries.size(); i++) {
      // A new entry goes ahead of any equal score, so with scores 9, 5, 5 a new 5 is inserted at
      // index 1.
      if (((ScoreEntry)entries.elementAt(i)).score <= e.score) {
        entries.insertElementAt(e, i);
        if (entries.size() > 10) entries.removeElementAt(entries.size()-1);
        // Rewriting assigns fresh record ids in list order.
        rewriteStore(entries);
        return i;
      }
    }

    // This point is reached only when every listed score is higher than the new one; with ten
    // entries already, the entry is dropped and -1 returned.
    if (entries.size() < 10) {
      entries.addElement(e);
      e.recordId = store.writeRecord(e.toString());
      return entries.size();
    }
    return -1;
  }

  /**
   * Each entry's recordId is replaced by the id addRecord returns in the new store.
   */
  private void rewriteStore(Vector v) {
    store.deleteStore();
    store = new RecordStoreWrapper(storeName);
    ScoreEntry e;
    for (int i = 0; i < v.size(); i++) {
      e = (ScoreEntry)v.elementAt(i);
      e.recordId = store.writeRecord(e.toString());
    }
  }
}
