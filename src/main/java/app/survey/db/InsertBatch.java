package app.survey.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.survey.export.SurveyException;

/**
 * Runs one prepared INSERT inside a transaction: begin, then bind and insertRow once per row, then
 * commit or close. Binds and insertRow throw code 6 unless begin has succeeded.
 */
public final class InsertBatch {
   public final int type;
   public boolean transactionOpen;
   public SQLiteDatabase database;
   public SQLiteStatement sqLiteStatement;

   public InsertBatch(int type) {
      this.type = type;
      database = null;
      this.transactionOpen = false;
      this.sqLiteStatement = null;
   }

   public void begin(Context context) {
      try {
         SQLiteDatabase db;
         // The database handle is kept across batches, so only the first begin fetches it.
         if (this.database == null) {
            try {
               this.database = db = SurveyDatabase.getWritableDb(context);
            } catch (Exception exception) {
               throw sneakyThrow(new SurveyException("Failed while generating inserted", 5));
            }
         }

         db = this.database;
         // Each begin starts a new transaction, so it must be paired with commit or close.
         db.beginTransaction();
         db = this.database;
         // The batch type selects the insert statement to prepare.
         String sql;
         // Types 0 to 5 choose a table. Any other value uses the GenreColumns insert.
         switch (type) {
            default: {
               sql = GenreColumns.insertSql;
               break;
            }
            case 0: {
               sql = AnswerColumns.insertSql;
               break;
            }
            case 1: {
               sql = ChunkTable.insertSql;
               break;
            }
            case 2: {
               sql = PhotoTable.insertSql;
               break;
            }
            case 3: {
               sql = ContactTable.insertSql;
               break;
            }
            case 4: {
               sql = PlaylistColumns.insertSql;
               break;
            }
            case 5: {
               sql = LyricsColumns.insertSql;
            }
         }
         this.sqLiteStatement = db.compileStatement(sql);
         // Set last, so a failure in any earlier step leaves the binds refusing with code 6.
         this.transactionOpen = true;
      } catch (Exception exception) {
         throw sneakyThrow(new SurveyException(5, exception));
      }
   }

   /**
    * Binds s as text at parameter index i. SQLite parameter indexes start at 1.
    */
   public void bindString(String s, int i)
       throws SurveyException {
      if (this.transactionOpen) {
         this.sqLiteStatement.bindString(i, s);
      } else {
         throw new SurveyException("Not in transaction", 6);
      }
   }

   public void bindLong(int i, long l) {
      if (this.transactionOpen) {
         this.sqLiteStatement.bindLong(i, l);
      } else {
         throw sneakyThrow(new SurveyException("Not in transaction", 6));
      }
   }

   public void bindNull(int i) {
      if (this.transactionOpen) {
         this.sqLiteStatement.bindNull(i);
      } else {
         throw sneakyThrow(new SurveyException("Not in transaction", 6));
      }
   }

   public void commit() {
      try {
         // Marking success before ending the transaction keeps the inserted rows instead of
         // rolling them back.
         this.database.setTransactionSuccessful();
         this.database.endTransaction();
         // After this, further inserts need a new begin, since the statement is closed and the flag
         // is cleared.
         this.sqLiteStatement.close();
         this.sqLiteStatement = null;
         this.transactionOpen = false;
      } catch (Exception exception) {
         throw sneakyThrow(new SurveyException(5, exception));
      }
   }

   public void close() {
      // Pending rows are committed, not discarded. After a commit, close only drops the database
      // reference.
      if (this.transactionOpen) {
         this.commit();
      }

      this.database = null;
   }

   public void insertRow() {
      if (this.transactionOpen) {
         try {
            this.sqLiteStatement.execute();
            // Clearing resets every parameter to NULL, so no value carries over into the next row.
            this.sqLiteStatement.clearBindings();
         } catch (Exception exception) {
            throw sneakyThrow(new SurveyException(6, exception));
         }
      } else {
         throw sneakyThrow(new SurveyException("Not in transaction", 6));
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the original exception propagates unchanged. The
      // RuntimeException return type lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
