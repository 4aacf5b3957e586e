/*
 * Checks how the two XML parsers and the JSON post parser turn a feed into stored articles. Each
 * result is rendered in the sync tests' row format (feed id, title, author, date, millis, link,
 * image, summary), and whole rows are compared. RSS and Atom go through FeedParser2.parseFeed,
 * JSON posts through FeedParser.parsePostsFromStream, and each is given the feed id that leads
 * every row. Items left out of an expected list are the ones the parser drops.
 */
package com.jallavex.app.feed;

import com.jallavex.app.TestHost;
import com.jallavex.app.db.entity.FeedItem;
import com.jallavex.app.service.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The parsers' rules: which date, link and image win, how long a summary is, which items are dropped. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * Forty words joined by single spaces make 199 characters, long enough for the parsers to cut.
     */
    private static final String LONG = "word ".repeat(40).trim();
    /**
     * The cut summary the parsers are expected to give: the first 156 characters of LONG and an
     * ellipsis, 157 characters in all.
     */
    private static final String SUMMARY = LONG.substring(0, 156) + "\u2026";

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void rssAndAtomItems() throws Exception {
        // In order the items cover: pubDate kept over dc:date, and a data: image skipped so that
        // the relative description image wins over the thumbnail and resolves against the item's
        // link; a guid standing in for the missing link and resolving the thumbnail; an item with
        // empty title and description, which is dropped; and an unreadable date kept as text.
        List<FeedItem> items = new FeedParser2().parseFeed(5, stream("<rss><channel>"
                + "<item><title>Dated twice</title><link>https://example.com/one</link>"
                + "<pubDate>Tue, 04 Mar 2025 10:00:00 +0000</pubDate><dc:date>2020-01-01T00:00:00Z</dc:date>"
                + "<description>&lt;img src='data:image/gif;base64,AA'&gt;&lt;img src='/one.png'&gt;" + LONG
                + "</description><media:thumbnail url='http://example.com/t.png'/></item>"
                + "<item><guid>http://example.com/two</guid><description>No title</description>"
                + "<dc:date>2025-03-04T10:00:00.250+01:00</dc:date><media:thumbnail url='/two.png'/></item>"
                + "<item><title></title><description></description><link>http://example.com/empty</link></item>"
                + "<item><title>Undated</title><pubDate>someday</pubDate></item></channel></rss>"));
        // The second row's millis are the first's minus 3600000, because the +01:00 offset moves
        // the time back one hour and the .250 fraction is not kept. Absent fields come out as
        // empty strings, not "null", and the undated item gets millis 0.
        assertEquals(Arrays.asList("5|Dated twice||Tue, 04 Mar 2025 10:00:00 +0000|1741082400000"
                        + "|https://example.com/one|https://example.com/one.png|" + SUMMARY,
                "5|||2025-03-04T10:00:00.250+01:00|1741078800000|http://example.com/two|http://example.com/two.png|No title",
                "5|Undated||someday|0|||"), rows(items));
        // The item's own image is put before a content that shows none.
        assertTrue(items.get(1).getContent().startsWith("<p><img src=\"http://example.com/two.png\"></p>"));

        // For Atom, the first entry checks that the alternate link wins over a self link, that an
        // image enclosure gives the image, that published wins over updated, and that the
        // content's text wins over the summary. The second entry has only updated, an html link
        // with no rel and an audio enclosure.
        items = new FeedParser2().parseFeed(6, stream("<feed><entry><title>Links</title>"
                + "<link rel='enclosure' type='image/png' href='http://example.com/e.png'/>"
                + "<link rel='self' type='text/html' href='http://example.com/self'/>"
                + "<link rel='alternate' href='http://example.com/alt'/><author><name>Ann</name></author>"
                + "<published>2025-03-04T10:00:00Z</published><updated>2025-03-05T10:00:00Z</updated>"
                + "<content type='html'>&lt;p&gt;Body&lt;/p&gt;</content><summary>Short</summary></entry>"
                + "<entry><title>Podcast</title><link rel='enclosure' type='audio/mpeg' href='http://example.com/e.mp3'/>"
                + "<link type='text/html' href='http://example.com/page'/><updated>2025-03-05T10:00:00Z</updated>"
                + "<summary>Listen</summary></entry></feed>"));
        // 1741168800000 is the first entry's millis plus 86400000, one day later, taken from
        // updated. The audio enclosure leaves the image empty, and its file name is appended to
        // the summary.
        assertEquals(Arrays.asList(
                "6|Links|Ann|2025-03-04T10:00:00Z|1741082400000|http://example.com/alt|http://example.com/e.png|Body",
                "6|Podcast||2025-03-05T10:00:00Z|1741168800000|http://example.com/page||Listen e.mp3"), rows(items));
    }

    @Test
    public void jsonPosts() throws Exception {
        // Zone-less dates such as the space-separated ones below are read in the default zone. The
        // test pins that zone to UTC so the millis are fixed, and the finally block puts the old
        // zone back for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Backticks become double quotes so the HTML attributes inside content can be written
            // in this single-quoted text. Post 10, with an empty title and empty content, is
            // expected to be dropped.
            List<FeedItem> items = new FeedParser().parsePostsFromStream(7, stream(("{'posts':["
                    + "{'id':7,'title':'Image list','content':'<p><img src=`/c.png`></p>','date':'',"
                    + "'modified':'2025-03-04 10:00:00','author':{'name':'Bo'},'image':['http://example.com/i.png'],"
                    + "'attachments':[{'url':'http://example.com/a.png'}]},"
                    + "{'id':8,'url':'http://example.com/8','title':'Attachment','content':'<p>" + LONG + "</p>',"
                    + "'date':'2025-03-04 10:00:00','modified':'2025-03-05','attachments':[{'url':'http://example.com/a.png'}]},"
                    + "{'id':9,'url':'http://example.com/9','title':'','content':'<img src=`/c.png`>','date':'2025-03-04T10:00:00Z'},"
                    + "{'id':10,'url':'http://example.com/10','title':'','content':''},"
                    + "{'id':11,'url':'http://example.com/11','title':'Plain text','content':'<p>Just words</p>',"
                    + "'date':'2025-03-04 10:00:00','attachments':[]}]}").replace('`', '"')));
            // Post 7 falls back to modified and to a link built from its id, and takes the image
            // array over the attachment and the content image. Post 8 keeps date over modified and
            // takes the attachment. Post 9 resolves the content image against its url. Post 11,
            // with no attachments and no image in its content, has no image.
            assertEquals(Arrays.asList(
                    "7|Image list|Bo|2025-03-04 10:00:00|1741082400000|http://localhost:8089/blog/?p=7|http://example.com/i.png|",
                    "7|Attachment||2025-03-04 10:00:00|1741082400000|http://example.com/8|http://example.com/a.png|" + SUMMARY,
                    "7|||2025-03-04T10:00:00Z|1741082400000|http://example.com/9|http://example.com/c.png|",
                    "7|Plain text||2025-03-04 10:00:00|1741082400000|http://example.com/11||Just words"), rows(items));
            // The chosen image is put before a content that does not show it.
            assertTrue(items.get(0).getContent().startsWith("<p><img src=\"http://example.com/i.png\"></p>"));
            // Content that already shows its image is left as it was, with the relative src as
            // written.
            assertEquals("<img src=\"/c.png\">", items.get(2).getContent());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static InputStream stream(String text) {
        // getBytes uses the platform charset; each test text here is plain ASCII, so the charset
        // does not change the bytes.
        return new ByteArrayInputStream(text.getBytes());
    }

    private static List<String> rows(List<FeedItem> items) {
        List<String> rows = new ArrayList<>();
        // Rendering every item with FeedServer.row lets a whole list of items be compared as
        // strings in one assertion.
        for (FeedItem item : items) rows.add(FeedServer.row(item));
        return rows;
    }
}
