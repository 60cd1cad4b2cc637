-- The internal database (res/raw/internal): the read-only tables of device models, their sections
-- and fields, ranges, enumerated values, defaults and log texts that InternalDatabaseHelper copies
-- into the app's databases folder. The build makes the raw file from this script with sqlite3.
-- Table and column names are those of the ORMLite classes in bt/database/objects.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE DeviceTable (
    BitValue INTEGER PRIMARY KEY,
    Device TEXT,
    DeviceType TEXT,
    ModelID INTEGER
);

CREATE TABLE Range (
    ID INTEGER PRIMARY KEY,
    Min_Range REAL,
    Max_Range REAL,
    Enum TEXT,
    DeviceType TEXT
);

CREATE TABLE ViewSetup (
    Address INTEGER PRIMARY KEY,
    DeviceType TEXT,
    DisplayName TEXT,
    Multiplier REAL,
    Units TEXT,
    Position INTEGER,
    XIB TEXT,
    Tab TEXT,
    ReadWrite INTEGER,
    ValueType INTEGER,
    Range INTEGER REFERENCES Range (ID)
);

CREATE TABLE SubmenuFields (
    Address INTEGER REFERENCES ViewSetup (Address),
    Value REAL,
    Position INTEGER,
    DeviceType TEXT,
    Enum TEXT
);

CREATE TABLE EnumeratedValues (
    Address INTEGER REFERENCES ViewSetup (Address),
    DeviceType TEXT,
    Value REAL,
    EnumeratedValue TEXT
);

CREATE TABLE AddressField (
    Address INTEGER REFERENCES ViewSetup (Address),
    SubField INTEGER REFERENCES ViewSetup (Address),
    Position INTEGER,
    DeviceType TEXT
);

CREATE TABLE AddressToModelBreakdown (
    Address INTEGER REFERENCES ViewSetup (Address),
    Model TEXT
);

CREATE TABLE ActiveFields (
    address INTEGER REFERENCES ViewSetup (Address),
    activeAddress INTEGER REFERENCES ViewSetup (Address),
    onoff INTEGER,
    DeviceType TEXT
);

CREATE TABLE Defaults (
    Address INTEGER REFERENCES ViewSetup (Address),
    DeviceType TEXT,
    Value REAL
);

CREATE TABLE PreConfig (
    Address INTEGER REFERENCES ViewSetup (Address),
    DeviceType TEXT,
    Value REAL,
    SavedName TEXT,
    ValueType TEXT
);

CREATE TABLE QuickSetup (
    Address INTEGER REFERENCES ViewSetup (Address),
    DeviceType TEXT,
    SortOrder INTEGER
);

CREATE TABLE FaultTable (
    ID REAL,
    Fault TEXT,
    DeviceType TEXT
);

CREATE TABLE HOATable (
    ID REAL,
    HOA TEXT,
    DeviceType TEXT
);

CREATE TABLE PackageVersionTable (
    PackageVersion TEXT,
    Board1Version TEXT,
    Board2Version TEXT,
    Board3Version TEXT,
    HardwareRevision TEXT,
    Type TEXT,
    SubType TEXT,
    DeviceType TEXT,
    DownloadID INTEGER
);

-- Sections: the nodes of the section trees. Rows -1 (setup root), -2 (monitoring root) and
-- -3 (logs root) must exist; SectionSubsection.section/subsection, SectionsForModel.Section and
-- SectionFields.section hold Sections.id. DataHelper and FEConnectBTUtil match these names in
-- Sections.Section: "Admin", "Security", "Alarm", "Inputs/Outputs", "Outputs", "RS-485 Communication".
CREATE TABLE Sections (
    id INTEGER PRIMARY KEY,
    Section TEXT,
    DeviceType TEXT
);

CREATE TABLE SectionSubsection (
    section INTEGER REFERENCES Sections (id),
    subsection INTEGER REFERENCES Sections (id),
    devicetype TEXT
);

CREATE TABLE SectionFields (
    section INTEGER REFERENCES Sections (id),
    address INTEGER REFERENCES ViewSetup (Address),
    devicetype TEXT
);

CREATE TABLE SectionsForModel (
    Model TEXT,
    Section INTEGER REFERENCES Sections (id),
    DeviceType TEXT
);

-- Start-log system state names; ReadLogsAsyncTask queries ID = code AND DeviceType = device type,
-- so an ID repeats once per device type (no unique constraint, as in FaultTable/HOATable).
CREATE TABLE SystemState (
    ID REAL,
    State TEXT,
    DeviceType TEXT
);

-- Fault/start-log motor state names, queried the same way.
CREATE TABLE MotorStateTable (
    ID REAL,
    MotorState TEXT,
    DeviceType TEXT
);

-- Model values (bt/enums getValue()) that SectionsForModel.Model and AddressToModelBreakdown.Model
-- are compared with, besides 'All':
--   ModelSeries:   'IMS', 'IMPR', 'SubMonitor EU', 'SubMonitor US', 'SMS', 'EMS', 'None'
--   ControlOutput: 'Dual Triacs', 'Single Triac', '24VDC PWM', 'None'
--   RunType:       'Reduced Voltage', 'Two Speed', 'Part Winding', 'Wye Delta', 'Across The Line', 'None'
--   InputPower:    'Single Phase', 'Three Phase', 'None'
-- Database texts are translated by string resources named bt_data_<kind>[_<id>]_<text>
-- (see bt/utils/TranslationHelper).

-- ROWS

INSERT INTO DeviceTable (BitValue, Device, DeviceType, ModelID) VALUES (329744, 'Metolius', 'Metolius', 1);

-- ROWS: issue 9 (Bluetooth pairing and connecting)
-- The package of the Metolius firmware a device reports as IO board 206 = 1.3 and meter board
-- 129 = 2.1 (BaseConnectionsActivity matches Board1Version and Board2Version).
INSERT INTO PackageVersionTable (PackageVersion, Board1Version, Board2Version, DeviceType) VALUES ('1.1', '1.3', '2.1', 'Metolius');
