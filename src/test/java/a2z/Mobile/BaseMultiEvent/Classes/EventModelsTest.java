/*
 * Checks the event model classes' lookups and list queries against the bundled event database,
 * which the app's data handler opens. Each test loads records by ID or calls a static list query,
 * then compares fields, counts and order with that database's rows, so every expected value
 * depends on its contents. The tests that write (expo plan, visits, notes, meeting deletion) read
 * their changes back through a newly built object, which shows the change reached the database and
 * is not only held on the object that made it. The last two tests only check Gson mapping of the
 * tweet and appointment DTOs.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The event models' queries against the bundled event database (src/main/sql), opened through the
 * app's data handler.
 */
@RunWith(RobolectricTestRunner.class)
public class EventModelsTest {

    /**
     * Keeps list order, so a single equals call checks both which exhibitors came back and the
     * order they came in.
     */
    private static List<String> names(List<Exhibitor> exhibitors) {
        List<String> names = new ArrayList<String>();
        for (Exhibitor e : exhibitors) {
            names.add(e.ExhibitorName());
        }
        return names;
    }

    @Test
    public void exhibitorLoadsItsBoothMapAndCategories() {
        // A booth ID that has a row loads the exhibitor together with its booth label, map
        // placement and category.
        Exhibitor e = new Exhibitor(101);
        assertEquals(Integer.valueOf(101), e.BoothID());
        assertEquals("Acme Robotics", e.ExhibitorName());
        assertEquals("A101", e.BoothLabel());
        assertEquals(1, e.MapID());
        assertEquals(101, e.MapItBoothID());
        assertEquals("Industrial Robots", e.Category());

        // An ID with no row does not throw: the object keeps its defaults, BoothID 0 and an empty
        // name, which callers can test for.
        Exhibitor none = new Exhibitor(999);
        assertEquals(Integer.valueOf(0), none.BoothID());
        assertEquals("", none.ExhibitorName());
    }

    @Test
    public void exhibitorListsSearchByKeywordAndCategory() {
        // A null keyword returns all four exhibitors in name order; "robot" still finds a name
        // spelled with a capital R, so the match ignores case.
        assertEquals(Arrays.asList("Acme Robotics", "Brightline Displays", "Cobalt Logistics", "Delta Checkout"), names(Exhibitor.getList(null)));
        assertEquals(Arrays.asList("Acme Robotics"), names(Exhibitor.getList("robot")));
        // An empty keyword returns the whole category, a keyword narrows it, and a null keyword on
        // the subcategory query behaves like an empty one.
        assertEquals(Arrays.asList("Acme Robotics", "Cobalt Logistics"), names(Exhibitor.getListByProductCategory(1, "")));
        assertEquals(Arrays.asList("Cobalt Logistics"), names(Exhibitor.getListByProductCategory(1, "cold")));
        assertEquals(Arrays.asList("Brightline Displays"), names(Exhibitor.getListBySubProductCategory(21, null)));
    }

    @Test
    public void exhibitorBrands() {
        // An exhibitor without brands gives an empty list, not null, so callers can iterate
        // without a check.
        assertEquals(Arrays.asList("RoboArm", "RoboCart"), Exhibitor.getBrands(101));
        assertTrue(Exhibitor.getBrands(202).isEmpty());
    }

    @Test
    public void expoPlanVisitAndNoteAreStored() {
        Exhibitor e = new Exhibitor(102);
        // The favourite, the note and the visit are each stored by a separate call, and visitBooth
        // takes the booth ID as a string.
        e.addToExpoPlan();
        e.saveNote("ask for a quote");
        Exhibitor.visitBooth("102");
        Exhibitor reloaded = new Exhibitor(102);
        assertTrue(reloaded.IsFavorite());
        assertTrue(reloaded.IsVisited());
        assertEquals("ask for a quote", reloaded.SavedNote());
        // Booth reads the same favourite flag as Exhibitor, so the expo plan is shared state
        // between the two models.
        Booth booth = new Booth();
        booth.load(102);
        assertTrue(booth.IsFavorite());

        e.removeFromExpoPlan();
        Exhibitor.unVisitBooth("102");
        reloaded = new Exhibitor(102);
        assertFalse(reloaded.IsFavorite());
        assertFalse(reloaded.IsVisited());
        // The no-argument load has to reload booth 102 from the database, because only then can it
        // see the cleared flag.
        booth.load();
        assertFalse(booth.IsFavorite());
    }

    @Test
    public void deleteMeetingRemovesOnlyThatMeeting() {
        // Written with raw SQL so the two meetings have the same title and date and differ only in
        // start time.
        A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase().execSQL(
                "INSERT INTO Session (SessionID, Title, SessionDate, StartTime, DateSortID) VALUES (0, 'Meeting With Acme Robotics', 'Tue, 14 Apr 2026', '01:00 PM', 1), (0, 'Meeting With Acme Robotics', 'Tue, 14 Apr 2026', '03:00 PM', 1)");
        // The meeting is matched on title, date and start time together; only the 01:00 PM row
        // matches all three, so the 03:00 PM row stays in the itinerary.
        Exhibitor.DeleteMeeting(new String[]{"Meeting With Acme Robotics", "Tue, 14 Apr 2026", "01:00 PM"});
        List<Session> itinerary = Session.getItinerary();
        assertEquals(1, itinerary.size());
        assertEquals("03:00 PM", itinerary.get(0).StartTime());
    }

    @Test
    public void boothsOfAMapAndTheBoothAtAPoint() {
        // A booth with no exhibitor gives an empty company name rather than null.
        ArrayList<Booth> booths = Booth.getList(1);
        assertEquals(3, booths.size());
        assertEquals("A101", booths.get(0).BoothLabel());
        assertEquals("Acme Robotics", booths.get(0).CompanyName());
        assertEquals("", booths.get(2).CompanyName());
        assertEquals(250, booths.get(0).CoordRX());

        // The first booth's right edge is 250, so x 120.5 falls inside it and x 275 falls outside;
        // a miss, or the same point on map 2, returns 0.
        assertEquals(101, Booth.getBoothByCoord(1, 120.5f, 150f));
        assertEquals(0, Booth.getBoothByCoord(1, 275f, 150f));
        assertEquals(0, Booth.getBoothByCoord(2, 120.5f, 150f));
    }

    @Test
    public void maps() {
        // An unknown map ID gives a Map whose MapID is 0 instead of null; getMapIdsByBoothId
        // returns the maps that hold the booth.
        ArrayList<Map> maps = Map.getList();
        assertEquals(2, maps.size());
        assertEquals("Hall A", maps.get(0).Name());
        Map hallB = Map.getMapByMapId(2);
        assertEquals(2, hallB.MapID());
        assertEquals(800, hallB.getMapw());
        assertEquals(600, hallB.getMaph());
        assertEquals(0, Map.getMapByMapId(9).MapID());
        assertEquals(Arrays.asList(2), Map.getMapIdsByBoothId(201));
    }

    @Test
    public void productsByKeywordTypeAndBooth() {
        // "acme" matches two of the four products, and null returns all four; the product loaded
        // by ID also carries its exhibitor's name and booth label.
        List<Product> found = Product.getList("acme");
        assertEquals(2, found.size());
        assertEquals("RoboArm 5", found.get(0).getProductName());
        assertEquals(4, Product.getList(null).size());
        assertEquals(2, Product.getListByProductTypeId(2L).size());
        assertEquals(1, Product.getListByBoothId(102).size());
        Product p = new Product(4);
        assertEquals("Cobalt Logistics", p.getExhibitorName());
        assertEquals("B201", p.getBoothLabel());
    }

    @Test
    public void speakersBySessionAndKeyword() {
        // An empty keyword returns all three speakers, as a null keyword does in the other models.
        Speaker ada = new Speaker(1);
        assertEquals("Dr.", ada.Prefix());
        assertEquals("Acme Robotics", ada.Company());
        List<Speaker> keynote = Speaker.getListBySession(1);
        assertEquals(2, keynote.size());
        assertEquals("Carla", keynote.get(0).FirstName());
        assertEquals(1, Speaker.getList("bright").size());
        assertEquals(3, Speaker.getList("").size());
        // the speaker list adapter tests for a missing photo with != ""
        assertSame("", new Speaker(2).LogoUrl());
    }

    @Test
    public void sessionDatesAreTheScheduleDays() {
        // Day IDs start at 1; the second day's ID, queried with an empty keyword, gives that day's
        // two sessions.
        List<SessionDate> days = SessionDate.getList();
        assertEquals(2, days.size());
        assertEquals(1, days.get(0).SessionDateID());
        assertEquals("Wed, 15 Apr 2026", days.get(1).Name());
        assertEquals(2, Session.getListBySessionDate("", days.get(1).SessionDateID()).size());
    }

    @Test
    public void categoriesComeBeforeTheirSubcategories() {
        // Categories and subcategories share one flat list: a category row has SubProdCatID 0 and
        // comes before its subcategories.
        List<ExhibitorCategory> all = ExhibitorCategory.getList("");
        assertEquals(5, all.size());
        assertEquals(0, all.get(0).SubProdCatID());
        assertEquals("Automation", all.get(0).ProdCatName());
        assertEquals("Conveyors", all.get(1).SubProdCatName());
        // "sign" matches only a subcategory, and that row still carries its parent's ProdCatID, 2.
        List<ExhibitorCategory> signage = ExhibitorCategory.getList("sign");
        assertEquals(1, signage.size());
        assertEquals(21, signage.get(0).SubProdCatID());
        assertEquals(2, signage.get(0).ProdCatID());
    }

    @Test
    public void handoutsOfASession() {
        List<Handout> handouts = Handout.getListBySession(1);
        assertEquals(2, handouts.size());
        assertEquals("Automation Checklist", handouts.get(0).getHandoutTitle());
        assertTrue(handouts.get(0).getHandoutURL().endsWith(".pdf"));
        // A session without handouts gives an empty list.
        assertTrue(Handout.getListBySession(2).isEmpty());
    }

    @Test
    public void mediaOfABoothWithOrWithoutDocuments() {
        // true leaves out documents and returns the booth's two videos; false adds its document,
        // giving three.
        List<MediaLibrary> videos = MediaLibrary.getListByBoothID(101, true);
        assertEquals(2, videos.size());
        assertEquals("RoboArm in action", videos.get(0).Title());
        assertEquals(3, MediaLibrary.getListByBoothID(101, false).size());
    }

    @Test
    public void hubTweetJsonIsRead() {
        // Gson fills TweetDTO's fields from the JSON keys of the same name; favorite is absent
        // from the JSON, so it keeps its default of false.
        TweetDTO tweet = new Gson().fromJson("{\"creator\":{\"id\":42,\"idStr\":\"42\",\"name\":\"Demo Expo\",\"screenName\":\"demoexpo\"},"
                + "\"text\":\"Doors open\",\"creationDate\":\"/Date(1776157200000+0000)/\",\"idString\":\"7\",\"retweeted\":true,"
                + "\"entities\":{\"medias\":[{\"mediaType\":\"photo\",\"mediaURL\":\"http://localhost:8034/p.png\"}]}}", TweetDTO.class);
        assertEquals(42L, tweet.getCreator().getId());
        assertEquals("demoexpo", tweet.getCreator().getScreenName());
        assertTrue(tweet.isRetweeted());
        assertFalse(tweet.isFavorite());
        assertEquals("photo", tweet.getEntities().getMedias().get(0).getMediaType());
    }

    @Test
    public void appointmentPostIsTheAppointmentWithTheServiceFieldNames() {
        Gson gson = new Gson();
        // The Appointment is built with chained withX setters; serializing the AppointmentPost
        // gives the RecipientID, RecipientType and Local keys checked below.
        JsonObject body = gson.toJsonTree(new AppointmentPost(new Appointment().withID(0L).withRecipientID(101)
                .withRecipient("Acme Robotics (A101)").withRecipientType("E").withLocal(true))).getAsJsonObject();
        assertEquals(101, body.get("RecipientID").getAsInt());
        assertEquals("E", body.get("RecipientType").getAsString());
        assertTrue(body.get("Local").getAsBoolean());
        // a stored appointment is sent again as a post
        assertEquals("Acme Robotics (A101)", gson.fromJson(body, AppointmentPost.class).getRecipient());
    }
}
