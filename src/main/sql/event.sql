-- The event database of event 3034, bundled in the assets as chirpe_data.sqlite.
-- Tables and columns are those the app's SQL reads and writes; the rows are a small made-up data set.

CREATE TABLE AppSettings (MyName TEXT, MyValue TEXT);
INSERT INTO AppSettings VALUES
  ('EventId', '3034'),
  ('ExternalEventId', '5034'),
  ('DBGUID', '6f1c2a9e-3034-4b7d-9a51-0c2e8d4f7b10'),
  ('AppName', 'Demo Expo'),
  ('TitleText', 'Demo Expo 2026'),
  ('EventDescription', 'Three halls of automation, retail technology and logistics.'),
  ('EventTwitterHashTag', '#DemoExpo'),
  ('GoogleAnalyticsID', 'UA-0000000-1'),
  ('ClientLabelTextColor', '#FFFFFF'),
  ('ThemeColor', '#1E5B9E'),
  ('EnableAds', 'false'),
  ('PrivateEvent', 'false'),
  ('LiveTwitterUrl', 'http://localhost:8034/signalr'),
  ('SessionQAUrl', 'http://127.0.0.1:8034/SessionQA/{0}/{1}/{2}/{3}'),
  ('SessionRatingURL', 'http://localhost:8034/RateSession?id={session_id}&title={session_title}'),
  ('SplashScreenDuration', '2'),
  ('Is365Event', 'false'),
  ('OpenNavDrawer', 'false'),
  ('HomeOpenNavDrawer', 'false'),
  ('RatingPrompt', 'Enjoying Demo Expo? Please take a moment to rate the app.'),
  ('AllowNewProfile', 'true'),
  ('LoginType', 'all'),
  ('PublicSiteUrlv14', 'http://localhost:8034');

CREATE TABLE Interface (InterfaceName TEXT, InterfaceImageName TEXT);
INSERT INTO Interface VALUES
  ('Splash', 'splash'),
  ('Banner', 'banner'),
  ('Masthead', 'masthead'),
  ('Welcome', 'welcome');

-- One row per drawer item; the default screen has IsDefault '1'.
CREATE TABLE Navigation (NavID INTEGER PRIMARY KEY, Name TEXT, ScreenName TEXT, AdditionalInfo TEXT,
  ImageName TEXT, FontAwesomeIconName TEXT, SortOrder INTEGER, IsDefault TEXT);
INSERT INTO Navigation VALUES
  (1, 'Event Info', 'Event Info', '', 'home_icon', 'fa-home', 1, '1'),
  (2, 'Exhibitors', 'Exhibitors', '', 'exhibitors_icon', 'fa-tags', 2, '0'),
  (3, 'Maps', 'Maps', '', 'maps_icon', 'fa-map-marker', 3, '0'),
  (4, 'Products', 'Products', '', 'products_icon', 'fa-cubes', 4, '0'),
  (5, 'Schedule', 'Schedule', '', 'schedule_icon', 'fa-calendar', 5, '0'),
  (6, 'Tracks', 'Tracks', '', 'tracks_icon', 'fa-sliders', 6, '0'),
  (7, 'Speakers', 'Speakers', '', 'speakers_icon', 'fa-users', 7, '0'),
  (8, 'My Planner', 'Planner', '', 'planner_icon', 'fa-clock-o', 8, '0'),
  (9, 'My Notes', 'MyNotes', '', 'mynotes_icon', 'fa-pencil', 9, '0'),
  (10, 'Walking Map', 'WalkingMap', '', 'personalized_icon', 'fa-compass', 10, '0'),
  (11, 'Buzz', 'Buzz', '', 'buzz_icon', 'fa-comments-o', 11, '0'),
  (12, 'Live Feed', 'LiveFeed', '', 'sessionqa_icon', 'fa-bullhorn', 12, '0'),
  (13, 'Twitter', 'Twitter', '', 'twitter_icon', 'fa-twitter', 13, '0'),
  (14, 'Videos', 'VideoGallery', '', 'content_icon_15', 'fa-film', 14, '0'),
  (15, 'Show Specials', 'Show Specials', '', 'newproducts_icon', 'fa-certificate', 15, '0'),
  (16, 'Press Releases', 'Press Release', '', 'content-icon', 'fa-newspaper-o', 16, '0'),
  (17, 'About the Show', 'Content', 'http://localhost:8034/content/about.html', 'content-icon', 'fa-building-o', 17, '0'),
  (18, 'Exhibitor Guide', 'Documents', 'http://localhost:8034/documents/exhibitor-guide.pdf', 'content-icon', 'fa-file-pdf-o', 18, '0'),
  (19, 'Networking', 'Networking', '', 'networking_icon_5', 'fa-comments-o', 19, '0'),
  (20, 'Scan Badge', 'QRReader', '', 'scanner_icon', 'fa-qrcode', 20, '0'),
  (21, 'Login', 'Login', '', 'login_icon', 'fa-lock', 21, '0'),
  (22, 'Sync', 'Sync', '', 'content_icon_15', 'fa-refresh', 22, '0'),
  (23, 'Demo Expo', 'Event', '3034', 'home_icon', 'fa-home', 23, '0');

-- Floor-plan maps; MapW and MapH are the plan's size in pixels.
CREATE TABLE Map (MapID INTEGER PRIMARY KEY, Name TEXT, MapW INTEGER, MapH INTEGER, SortOrder INTEGER);
INSERT INTO Map VALUES
  (1, 'Hall A', 800, 600, 1),
  (2, 'Hall B', 800, 600, 2);

-- Booth rectangles in map pixels.
CREATE TABLE Booth (BoothID INTEGER PRIMARY KEY, MapID INTEGER, BoothLabel TEXT,
  CoordLX INTEGER, CoordLY INTEGER, CoordRX INTEGER, CoordRY INTEGER);
INSERT INTO Booth VALUES
  (101, 1, 'A101', 100, 100, 250, 200),
  (102, 1, 'A102', 300, 100, 450, 200),
  (103, 1, 'A103', 500, 100, 650, 200),
  (201, 2, 'B201', 100, 300, 300, 450),
  (202, 2, 'B202', 400, 300, 600, 450);

-- One exhibitor per booth; IsFavorite is the device's expo plan, IsVisited the visited mark.
CREATE TABLE Exhibitor (BoothID INTEGER PRIMARY KEY, CoID INTEGER, ExhibitorName TEXT, Profile TEXT,
  Phone TEXT, Email TEXT, Url TEXT, LogoUrl TEXT,
  IsFavorite INTEGER DEFAULT 0, IsVisited INTEGER DEFAULT 0, SavedNote TEXT DEFAULT '');
INSERT INTO Exhibitor (BoothID, CoID, ExhibitorName, Profile, Phone, Email, Url, LogoUrl) VALUES
  (101, 1, 'Acme Robotics', 'Robot arms and carts for small factories.', '15550101', 'info@acme-robotics.example', 'www.acme-robotics.example', 'android.resource://a2z.Mobile.Event3034/drawable/localinfo_icon'),
  (102, 2, 'Brightline Displays', 'Digital signage for shops.', '15550102', 'sales@brightline.example', 'http://brightline.example', 'android.resource://a2z.Mobile.Event3034/drawable/localinfo_icon'),
  (201, 3, 'Cobalt Logistics', 'Cold-chain tracking for food and pharma.', '', '', '', 'android.resource://a2z.Mobile.Event3034/drawable/localinfo_icon'),
  (202, 4, 'Delta Checkout', '', '15550202', 'hello@deltacheckout.example', '', 'android.resource://a2z.Mobile.Event3034/drawable/localinfo_icon');

-- Exhibitor categories: a row with SubProdCatID 0 is a category, the others its subcategories.
CREATE TABLE ExhibitorCategory (ProdCatID INTEGER, ProdCatName TEXT, SubProdCatID INTEGER, SubProdCatName TEXT);
INSERT INTO ExhibitorCategory VALUES
  (1, 'Automation', 0, ''),
  (1, 'Automation', 11, 'Industrial Robots'),
  (1, 'Automation', 12, 'Conveyors'),
  (2, 'Retail Technology', 0, ''),
  (2, 'Retail Technology', 21, 'Digital Signage');

CREATE TABLE BoothCategory (BoothID INTEGER, ProdCatID INTEGER, SubProdCatID INTEGER);
INSERT INTO BoothCategory VALUES
  (101, 1, 11),
  (102, 2, 21),
  (201, 1, 12),
  (202, 2, 0);

CREATE TABLE Brand (BoothID INTEGER, BrandName TEXT);
INSERT INTO Brand VALUES
  (101, 'RoboArm'),
  (101, 'RoboCart'),
  (102, 'GlowWall');

CREATE TABLE Product (ProductID INTEGER PRIMARY KEY, ProductName TEXT, ProductDescription TEXT,
  ProductTypeID INTEGER, BoothID INTEGER);
INSERT INTO Product VALUES
  (1, 'RoboArm 5', 'A five-axis arm for pick and place.', 1, 101),
  (2, 'RoboCart Mini', 'A self-driving cart for small loads.', 1, 101),
  (3, 'GlowWall 55', 'A 55-inch shop-window display.', 2, 102),
  (4, 'ColdChain Tag', 'A temperature logger for pallets.', 2, 201);

-- Exhibitor media; AssetType 'Video' rows are the videos.
CREATE TABLE MediaLibrary (MediaID INTEGER PRIMARY KEY, BoothID INTEGER, Title TEXT, AssetType TEXT,
  ExternalAssetURL TEXT, ExternalAssetImgURL TEXT);
INSERT INTO MediaLibrary VALUES
  (1, 101, 'RoboArm in action', 'Video', 'http://localhost:8034/videos/roboarm.mp4', 'android.resource://a2z.Mobile.Event3034/drawable/egg'),
  (2, 101, 'RoboCart tour', 'Video', 'http://localhost:8034/videos/robocart.mp4', 'android.resource://a2z.Mobile.Event3034/drawable/egg'),
  (3, 101, 'RoboArm data sheet', 'Document', 'http://localhost:8034/documents/roboarm.pdf', ''),
  (4, 102, 'GlowWall demo', 'Video', 'http://localhost:8034/videos/glowwall.mp4', 'android.resource://a2z.Mobile.Event3034/drawable/egg');

-- Sessions: DateSortID numbers the days, TimeSortID orders a day. SessionDate and the times are
-- read back with the pattern "EEE, dd MMM yyyy hh:mm aa". Meetings are rows with SessionID 0.
CREATE TABLE Session (SessionID INTEGER, SessionNumber TEXT, Title TEXT, Description TEXT, RoomNumber TEXT,
  SessionDate TEXT, StartTime TEXT, EndTime TEXT, DateSortID INTEGER, TimeSortID INTEGER,
  IsFavorite INTEGER DEFAULT 0, IsFavoriteonDevice INTEGER DEFAULT 0, IsRegistered INTEGER DEFAULT 0,
  SavedNote TEXT DEFAULT '', MapID INTEGER DEFAULT 0, SessionRoomX INTEGER DEFAULT 0,
  SessionRoomY INTEGER DEFAULT 0, IsQAEnabled INTEGER DEFAULT 0);
INSERT INTO Session (SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime,
  DateSortID, TimeSortID, MapID, SessionRoomX, SessionRoomY, IsQAEnabled) VALUES
  (1, 'S101', 'Opening Keynote', 'Where factory automation goes next.', 'Hall A Stage', 'Tue, 14 Apr 2026', '09:00 AM', '10:00 AM', 1, 900, 1, 700, 400, 1),
  (2, 'S102', 'Smart Retail Workshop', 'Hands-on with shop-floor signage.', 'Room 101', 'Tue, 14 Apr 2026', '11:00 AM', '12:00 PM', 1, 1100, 1, 700, 520, 0),
  (3, 'S201', 'Supply Chain Panel', 'Keeping the cold chain cold.', 'Room 202', 'Wed, 15 Apr 2026', '10:00 AM', '11:00 AM', 2, 1000, 2, 650, 500, 1),
  (4, 'S202', 'Robots on the Shop Floor', 'Case studies from small plants.', 'Room 203', 'Wed, 15 Apr 2026', '02:00 PM', '03:00 PM', 2, 1400, 0, 0, 0, 0);

CREATE TABLE Tracks (SessionID INTEGER, TrackID INTEGER, TrackName TEXT);
INSERT INTO Tracks VALUES
  (1, 1, 'Business'),
  (3, 1, 'Business'),
  (2, 2, 'Technology'),
  (4, 2, 'Technology'),
  (1, 2, 'Technology');

CREATE TABLE Speaker (SpeakerID INTEGER PRIMARY KEY, Prefix TEXT, FirstName TEXT, LastName TEXT, Suffix TEXT,
  Title TEXT, Company TEXT, Profile TEXT, LogoUrl TEXT);
INSERT INTO Speaker VALUES
  (1, 'Dr.', 'Ada', 'Lane', 'PhD', 'Chief Scientist', 'Acme Robotics', 'Ada builds robots that work next to people.', 'android.resource://a2z.Mobile.Event3034/drawable/speakers_icon'),
  (2, '', 'Ben', 'Ortiz', '', 'Store Design Lead', 'Brightline Displays', 'Ben designs shop windows.', ''),
  (3, '', 'Carla', 'Diaz', '', '', '', '', '');

CREATE TABLE SessionSpeaker (SessionID INTEGER, SessionTitle TEXT, RoomNumber TEXT, SpeakerID INTEGER);
INSERT INTO SessionSpeaker VALUES
  (1, 'Opening Keynote', 'Hall A Stage', 1),
  (4, 'Robots on the Shop Floor', 'Room 203', 1),
  (2, 'Smart Retail Workshop', 'Room 101', 2),
  (3, 'Supply Chain Panel', 'Room 202', 3),
  (1, 'Opening Keynote', 'Hall A Stage', 3);

CREATE TABLE Handout (HandoutID INTEGER PRIMARY KEY, SessionID INTEGER, HandoutTitle TEXT, HandoutURL TEXT);
INSERT INTO Handout VALUES
  (1, 1, 'Keynote Slides', 'http://localhost:8034/handouts/keynote-slides.pdf'),
  (2, 1, 'Automation Checklist', 'http://localhost:8034/handouts/automation-checklist.pdf'),
  (3, 3, 'Cold Chain Guide', 'http://localhost:8034/handouts/cold-chain-guide.pdf');

CREATE TABLE PressRelease (PRID INTEGER PRIMARY KEY, BoothID INTEGER, BoothLabel TEXT, ExhibitorName TEXT,
  PRTitle TEXT, PRBody TEXT, PRDate TEXT);
INSERT INTO PressRelease VALUES
  (1, 101, 'A101', 'Acme Robotics', 'Acme launches RoboArm 5', 'The new arm lifts five kilograms.', '04/01/2026'),
  (2, 102, 'A102', 'Brightline Displays', 'GlowWall wins design award', 'The 55-inch wall was honoured for low power use.', '04/03/2026');

CREATE TABLE ShowSpecials (SSID INTEGER PRIMARY KEY, BoothID INTEGER, BoothLabel TEXT, ExhibitorName TEXT,
  SSTitle TEXT, SSBody TEXT, SSDate TEXT);
INSERT INTO ShowSpecials VALUES
  (1, 201, 'B201', 'Cobalt Logistics', 'Free tracker trial', 'Try ten ColdChain Tags for a month.', '04/14/2026'),
  (2, 102, 'A102', 'Brightline Displays', 'Show discount', 'Twenty percent off every display ordered at the show.', '04/15/2026');
