/*
 * Keeps a five-entry high score table in two parallel arrays, highest score first. The table is
 * mirrored to a record store where record n holds entry n - 1 as an int score followed by a UTF
 * name. The constructor loads the table, or seeds the store with the defaults. addScore inserts a
 * score and rewrites every record, and qualifiesForHighScore tells whether a score would get in.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores
{
  public String playerNames [] = { "AAA", "BBB", "CCC", "DDD", "EEE"};
  public int scores [] = { 0, 0, 0, 0, 0 };

  /**
   * Writes the last five decimal digits of scoreValue into scoreBuffer[0..4], padded with zeros,
   * so the buffer needs at least five slots. For example, 1234567 becomes 34567 and 42 becomes
   * 00042.
   */
  public static void formatScore(int scoreValue, char scoreBuffer [])
  {
    int partialValue;

    partialValue = scoreValue % 100000;

    scoreBuffer[0] = (char)(48 + partialValue / 10000); //ten thousands
    partialValue = partialValue % 10000;

    scoreBuffer[1] = (char)(48 + partialValue / 1000); //thousands
    partialValue = partialValue % 1000;

    scoreBuffer[2] = (char)(48 + partialValue / 100); //hundreds
    partialValue = partialValue % 100;

    scoreBuffer[3] = (char)(48 + partialValue / 10); //tens
    scoreBuffer[4] = (char)(48 + partialValue % 10); //units
  }

  public HighScores()
  {
    RecordStore rs = null;

    try
    {
      rs = RecordStore.openRecordStore("Snakiesscores", true);

      // An existing store is read as five records with IDs 1 to 5, the layout the else branch
      // writes on first run.
      if (rs.getNumRecords() > 0)
      {
        //read existing scores
        for (int i = 0; i < playerNames.length; i++)
        {
          byte[] r = rs.getRecord(i + 1);//records start at index 1

          DataInputStream input = new DataInputStream(new ByteArrayInputStream(r, 0, r.length));

          scores[i] = input.readInt();
          playerNames[i] = input.readUTF();
        }
      }
      else
      {
        //create the default records
        for (int i = 0; i < playerNames.length; i++)
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
          DataOutputStream output = new DataOutputStream(baos);

          output.writeInt(scores[i]);
          output.writeUTF(playerNames[i]);
          output.flush();
          output.close();

          byte recordData[] = baos.toByteArray();

          // In a newly created store, addRecord gives out IDs 1 to 5 in order, which matches the
          // IDs read above.
          rs.addRecord(recordData, 0, recordData.length);
        }
      }
    }
    catch (Exception ex)
    {
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  public boolean qualifiesForHighScore(int score)
  {
    for (int i = 0; i < playerNames.length; i++)
    {
      // Any entry at or below the score qualifies, ties included. Since the table stays in
      // descending order, this means matching or beating the last entry.
      if (score >= scores[i])
      {
        return true;
      }
    }

    return false;
  }

  public void addScore(int score, String name)
  {
    for (int i = 0; i < playerNames.length; i++)
    {
      // The first slot at or below the new score takes it, so a tie goes above the older entry.
      // With {50, 40, 30, 0, 0}, adding 35 stops at i = 2: 30 and 0 move down and the last 0 is
      // dropped, giving {50, 40, 35, 30, 0}.
      if (score >= scores[i])
      {
        //shift all lower scores (if the case) one position down
        for (int j = playerNames.length - 1; j > i; j--)
        { //start from the lowest score
          scores[j] = scores[j - 1];
          playerNames[j] = playerNames[j - 1];
        }

        scores[i] = score;
        playerNames[i] = name;

        RecordStore rs = null;

        try
        {
          rs = RecordStore.openRecordStore("Snakiesscores", true);

          for (int j = 0; j < playerNames.length; j++)
          {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
            DataOutputStream output = new DataOutputStream(baos);

            output.writeInt(scores[j]);
            output.writeUTF(playerNames[j]);
            output.flush();
            output.close();

            byte recordData[] = baos.toByteArray();

            // Every record is rewritten in place, because any entry from i downward may have
            // moved.
            rs.setRecord(j + 1, recordData, 0, recordData.length);
          }
        }
        catch (Exception ex)
        {
        }
        finally
        {
          if (rs != null)
          {
            try
            {
              rs.closeRecordStore();
            }
            catch (Exception ex)
            {
            }
          }
        }

        return;
      }
    }
  }

}
