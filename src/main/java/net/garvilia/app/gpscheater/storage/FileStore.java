/*
 * Reads and writes whole text files by name in the app's private files directory, using the
 * Context it holds. Failures inside the try blocks are printed and reported as an empty string or
 * false instead of being thrown. After close drops the Context, readFile throws a
 * NullPointerException, while writeFile catches it and returns false.
 */
package net.garvilia.app.gpscheater.storage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public final class FileStore
{
    protected Context context;

    public FileStore(Context context)
    {
        this.context = context;
    }

    public final String readFile(String filename)
    {
        String content = "";
        // The file lives in the app's private files directory, where openFileOutput writes it
        File file = new File(this.context.getFilesDir(), filename);

        // A missing file yields the same empty string as a failed read, so callers cannot tell the
        // two apart.
        if(file.exists() == false)
        {
            return(content);
        }

        // InputStreamReader without a charset uses the platform default, the same charset getBytes
        // uses when writing.
        try(FileInputStream fis = this.context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr))
        {
            StringBuilder sb = new StringBuilder();
            String text;

            // readLine strips line breaks and they are not added back, so "a\nb" on disk reads
            // back as "ab".
            while((text = br.readLine()) != null)
            {
                sb.append(text);
            }

            content = sb.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return(content);
    }

    public final void close()
    {
        context = null;
    }

    public final boolean writeFile(String filename, String data)
    {
        boolean success = false;

        // MODE_PRIVATE replaces any existing file with this name instead of appending to it.
        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE))
        {
            fos.write(data.getBytes());
            fos.close();
            success = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return(success);
    }
}
