-- Schema and seed of src/main/assets/rotary.db, the database that DatabaseHelper copies on the
-- first start. Remake it with: sqlite3 src/main/assets/rotary.db < src/main/db/rotary.sql
-- Column order matters: MoodDataStore reads the cursors by index. Numbers are INTEGER, so that
-- MIN, MAX and the <= date searches compare numbers, not text.

CREATE TABLE users (
    _id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    login TEXT NOT NULL DEFAULT '',
    usertype TEXT NOT NULL DEFAULT '0',
    datasync TEXT NOT NULL DEFAULT '1',
    remoteid TEXT NOT NULL DEFAULT '',
    moodsync TEXT NOT NULL DEFAULT '0'
);

CREATE TABLE userdatas (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    localid INTEGER,
    d0 INTEGER, d1 INTEGER, d2 INTEGER, d3 INTEGER, d4 INTEGER, d5 INTEGER,
    d6 INTEGER, d7 INTEGER, d8 INTEGER, d9 INTEGER, d10 INTEGER, d11 INTEGER,
    date INTEGER,
    userid INTEGER,
    note TEXT NOT NULL DEFAULT ''
);

CREATE TABLE usermood (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    localid INTEGER,
    m0 INTEGER, m1 INTEGER, m2 INTEGER, m3 INTEGER, m4 INTEGER, m5 INTEGER,
    m6 INTEGER, m7 INTEGER, m8 INTEGER, m9 INTEGER, m10 INTEGER, m11 INTEGER,
    date INTEGER,
    userid INTEGER,
    note TEXT NOT NULL DEFAULT '',
    localuserdatasid INTEGER,
    color INTEGER
);

CREATE TABLE tasks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    iduser INTEGER,
    title INTEGER,
    startvalue INTEGER,
    endvalue INTEGER,
    startdate INTEGER,
    enddate INTEGER,
    stateready INTEGER,
    tasktext TEXT NOT NULL DEFAULT '',
    startlocaluserdatasid INTEGER,
    endlocaluserdatasid INTEGER,
    isstatusbytimedown INTEGER
);

-- The one local owner: no sign-in service exists, so it has no remote id.
INSERT INTO users (_id, name) VALUES (1, 'Owner');
