package com.renrano.bestvideodownloader.fetch;

import android.os.AsyncTask;

import com.renrano.bestvideodownloader.listener.FormatsListener;
import com.renrano.bestvideodownloader.model.VideoFormat;

import java.util.ArrayList;

import org.a.c.g;
import org.a.c.i;
import org.a.e.h;

/**
 * Parses off the UI thread; callback receives only a non-empty list, on the UI thread.
 */
public final class FormatFetchTask extends AsyncTask<String, Void, ArrayList<VideoFormat>>
{

    public FormatsListener callback;

    /**
     * Any exception returns null, so one bad row drops the whole list.
     */
    private static ArrayList<VideoFormat> parseFormats(String... args)
    {
        final ArrayList<VideoFormat> list = new ArrayList<>();

        try
        {
            // Only the first argument is read; calling with none throws here and yields null.
            final String html = args[0];

            final org.a.a_2 parser = new org.a.a.c();
            parser.a(html);

            final g doc = parser.a();

            final i table = h.a("table.formats-table", doc).b();

            final i tableBody = h.a("tbody", table).b();

            final org.a.e.c tableRows = tableBody.e("tr");
            for (int i = 0; i < tableRows.size(); i++)
            {
                final i row = tableRows.get(i).e("tr").b();
                final org.a.e.c headers = h.a("td", row);
                // the link sits in the last cell of the row
                final String videoUrl = (headers.isEmpty() ? null : headers.get(headers.size() - 1)).e("a").b().c("href");

                final org.a.e.c formatRoother = h.a("td", row);
                final String format = formatRoother.b().q();
                // The label loses its last character for the selector, e.g. "720p" gives
                // "td#format-id-size-720"; an empty label throws.
                final org.a.e.c sizeCol = h.a("td#format-id-size-" + format.substring(0, format.length() - 1), doc);
                final String fileSize = sizeCol.a();


                list.add(new VideoFormat(videoUrl, format));
            }

            return list;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public final void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    public final ArrayList<VideoFormat> doInBackground(String... params)
    {
        return parseFormats(params);
    }

    @Override
    public final void onPostExecute(ArrayList<VideoFormat> d)
    {
        super.onPostExecute(d);

        if (this.callback != null)
        {
            // Null and empty results are dropped without notice; the listener never hears of them.
            if (d == null || d.size() == 0)
            {
                return;
            }

            d.size();
            this.callback.onFormatsLoaded(d);
        }
    }
}
