/*
 * Downloads an HTML page in the background and turns the rows of its formats table into
 * VideoFormat entries, each pairing a link with a label. doInBackground runs the parse off the
 * main thread, and onPostExecute hands a non-empty list to callback on the main thread. A failed
 * fetch or parse yields null, and a null or empty result is dropped without notifying the
 * listener.
 */
package com.renrano.bestvideodownloader.fetch;

import android.os.AsyncTask;

import com.renrano.bestvideodownloader.listener.FormatsListener;
import com.renrano.bestvideodownloader.model.VideoFormat;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Selector;

public final class FormatFetchTask extends AsyncTask<String, Void, ArrayList<VideoFormat>>
{

    /**
     * Must be set before execute; if it is null, the result is discarded.
     */
    public FormatsListener callback;

    /**
     * Only args[0], the page URL, is used.
     */
    private static ArrayList<VideoFormat> parseFormats(String... args)
    {
        final ArrayList<VideoFormat> list = new ArrayList<>();

        try
        {
            final String url = args[0];

            final org.jsoup.Connection connection = new org.jsoup.helper.HttpConnection();
            connection.url(url);

            final Document doc = connection.get();

            // first() gives null when the page has no such table, and the next select then throws
            // into the catch below.
            final Element table = Selector.select("table.formats-table", doc).first();

            final Element tableBody = Selector.select("tbody", table).first();

            final org.jsoup.select.Elements tableRows = tableBody.select("tr");
            for (int i = 0; i < tableRows.size(); i++)
            {
                // Selecting tr on a row returns that same row as its first match.
                final Element row = tableRows.get(i).select("tr").first();
                final org.jsoup.select.Elements headers = Selector.select("td", row);
                // the link sits in the last cell of the row
                final String videoUrl = (headers.isEmpty() ? null : headers.get(headers.size() - 1)).select("a").first().attr("href");

                final org.jsoup.select.Elements formatCells = Selector.select("td", row);
                // The text of the first cell becomes the format label.
                final String format = formatCells.first().text();
                // The last character of the label is cut off to build the size-cell id; for
                // example, "720p" gives td#format-id-size-720, and an empty label makes substring
                // throw.
                final org.jsoup.select.Elements sizeCol = Selector.select("td#format-id-size-" + format.substring(0, format.length() - 1), doc);
                final String fileSize = sizeCol.text();


                list.add(new VideoFormat(videoUrl, format));
            }

            return list;
        }
        catch (Exception ex)
        {
            // Any exception ends the whole parse, so a single row without cells or a link loses
            // every format and the method returns null.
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
    public final void onPostExecute(ArrayList<VideoFormat> formats)
    {
        super.onPostExecute(formats);

        if (this.callback != null)
        {
            if (formats == null || formats.size() == 0)
            {
                return;
            }

            this.callback.onFormatsLoaded(formats);
        }
    }
}
