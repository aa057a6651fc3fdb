/*
 * Keeps the game canvas's sound, vibration and professional mode flags in a record store holding
 * one record of three booleans. load copies record 1 into the canvas when the store has a record,
 * and save writes the canvas's current flags back. Every error is swallowed, so a missing store or
 * a short record leaves the flags it did not reach unchanged. Both methods close the store in
 * finally through close, even when opening or reading failed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class OptionsStore
{
  GameCanvas gameCanvas;

  public OptionsStore(GameCanvas gameCanvas)
  {
    this.gameCanvas = gameCanvas;
  }

  public void load()
  {
    RecordStore rs = null;

    try
    {
      // Passing true creates the store when it is absent, so the first run finds zero records and
      // keeps the canvas defaults.
      rs = RecordStore.openRecordStore("Snakiesoptions", true);

      if (rs.getNumRecords() > 0)
      {
        byte[] r = rs.getRecord(1);

        // Record layout is sound, vibration, professional, matching save below.
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(r, 0, r.length));

        gameCanvas.soundEnabled = input.readBoolean();
        gameCanvas.vibrationEnabled = input.readBoolean();
        gameCanvas.professionalMode = input.readBoolean();
      }
    }
    catch (Exception ex)
    {
    }
    finally
    {
      close(rs);
    }
  }

  public void save()
  {
    RecordStore rs = null;

    try
    {
      rs = RecordStore.openRecordStore("Snakiesoptions", true);

      // DataOutputStream writes each boolean as one byte, so three bytes is the record's full
      // size.
      ByteArrayOutputStream baos = new ByteArrayOutputStream(3);
      DataOutputStream output = new DataOutputStream(baos);

      output.writeBoolean(gameCanvas.soundEnabled);
      output.writeBoolean(gameCanvas.vibrationEnabled);
      output.writeBoolean(gameCanvas.professionalMode);
      output.flush();
      output.close();

      byte recordData[] = baos.toByteArray();

      // The one record is created on the first save and rewritten after that.
      if (rs.getNumRecords() > 0)
      {
        // Record IDs start at 1, so the first addRecord made record 1, which load reads.
        rs.setRecord(1, recordData, 0, recordData.length);
      }
      else
      {
        rs.addRecord(recordData, 0, recordData.length);
      }
    }
    catch (Exception ex)
    {
    }
    finally
    {
      close(rs);
    }
  }

  /**
   * It is called from finally blocks, so it must not throw; rs is null when openRecordStore itself
   * failed.
   */
  private static void close(RecordStore rs)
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
