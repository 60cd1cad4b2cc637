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

-- ROWS: Metolius sections and fields
-- Setup tree (root -1): top sections are the setup tab's headers; fields of a top section show
-- under its header, its subsections open as pages where enum fields can be picked. Monitoring
-- tree (root -2): its own fields (state, HOA, motor state, fault), then "Alarm" and the
-- subsections that show an average (fields 0, 11, 18). Logs tree (root -3): run statistics.

INSERT INTO Sections (id, Section, DeviceType) VALUES
    (-1, 'Setup', 'Metolius'),
    (-2, 'Monitoring', 'Metolius'),
    (-3, 'Logs', 'Metolius'),
    (1, 'Motor', 'Metolius'),
    (2, 'Application', 'Metolius'),
    (3, 'Protection', 'Metolius'),
    (4, 'Voltage Protection', 'Metolius'),
    (5, 'Load Protection', 'Metolius'),
    (6, 'Restart', 'Metolius'),
    (10, 'Inputs/Outputs', 'Metolius'),
    (11, 'Inputs', 'Metolius'),
    (12, 'RS-485 Communication', 'Metolius'),
    (13, 'Outputs', 'Metolius'),
    (20, 'Admin', 'Metolius'),
    (21, 'Security', 'Metolius'),
    (30, 'Alarm', 'Metolius'),
    (31, 'Voltage', 'Metolius'),
    (32, 'Current', 'Metolius'),
    (33, 'Power', 'Metolius'),
    (34, 'About', 'Metolius');

INSERT INTO SectionSubsection (section, subsection, devicetype) VALUES
    (-1, 1, 'Metolius'), (1, 2, 'Metolius'),
    (-1, 3, 'Metolius'), (3, 4, 'Metolius'), (3, 5, 'Metolius'), (3, 6, 'Metolius'),
    (-1, 10, 'Metolius'), (10, 11, 'Metolius'), (10, 13, 'Metolius'), (10, 12, 'Metolius'),
    (-1, 20, 'Metolius'), (-1, 21, 'Metolius'),
    (-2, 30, 'Metolius'), (-2, 31, 'Metolius'), (-2, 32, 'Metolius'), (-2, 33, 'Metolius'),
    (-2, 34, 'Metolius');

INSERT INTO SectionsForModel (Model, Section, DeviceType)
    SELECT 'All', id, 'Metolius' FROM Sections WHERE id > 0;

INSERT INTO Range (ID, Min_Range, Max_Range, Enum, DeviceType) VALUES
    (1, 1.0, 100.0, NULL, 'Metolius'),
    (2, 1.0, 1.5, NULL, 'Metolius'),
    (3, 200, 600, NULL, 'Metolius'),
    (4, 101, 125, NULL, 'Metolius'),
    (5, 80, 99, NULL, 'Metolius'),
    (6, 2, 25, NULL, 'Metolius'),
    (7, 100, 150, NULL, 'Metolius'),
    (8, 30, 95, NULL, 'Metolius'),
    (9, 5, 50, NULL, 'Metolius'),
    (10, 0, 10, NULL, 'Metolius'),
    (11, 0, 3600, NULL, 'Metolius'),
    (12, 1, 247, NULL, 'Metolius'),
    (13, 0, 99999, NULL, 'Metolius');

-- ViewSetup: ValueType is the register format of bluetooth/communicationObjects/Address
-- (1 unsigned, 2 signed, 6 text); ReadWrite 0 read only, 1 write only, 2 read and write.
-- Position is the address: fields show, and are read, in address order, so neighbouring
-- registers are read in one block.
-- An enum field has no XIB and SubmenuFields; 230, 139-142 and 235/236/81/88 get their views
-- by address.
INSERT INTO ViewSetup (Address, DeviceType, DisplayName, Multiplier, Units, Position, XIB, Tab, ReadWrite, ValueType, Range) VALUES
    (0, 'Metolius', 'Average Voltage', 0.1, 'V', 0, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (1, 'Metolius', 'A-B Voltage', 0.1, 'V', 1, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (2, 'Metolius', 'B-C Voltage', 0.1, 'V', 2, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (3, 'Metolius', 'C-A Voltage', 0.1, 'V', 3, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (4, 'Metolius', 'Voltage Unbalance', 0.1, '%', 4, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (8, 'Metolius', 'A-B Min Voltage', 0.1, 'V', 8, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (9, 'Metolius', 'B-C Min Voltage', 0.1, 'V', 9, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (10, 'Metolius', 'C-A Min Voltage', 0.1, 'V', 10, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (11, 'Metolius', 'Average Current', 0.1, 'A', 11, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (12, 'Metolius', 'Phase A Current', 0.1, 'A', 12, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (13, 'Metolius', 'Phase B Current', 0.1, 'A', 13, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (14, 'Metolius', 'Phase C Current', 0.1, 'A', 14, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (15, 'Metolius', 'Current Unbalance', 0.1, '%', 15, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (16, 'Metolius', 'Peak Inrush Current', 0.1, 'A', 16, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (18, 'Metolius', 'Real Power', 0.01, 'kW', 18, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (19, 'Metolius', 'Apparent Power', 0.01, 'kVA', 19, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (20, 'Metolius', 'Power Factor', 0.01, NULL, 20, 'MonitoringValueOnlyCell', 'Monitoring', 0, 2, NULL),
    (21, 'Metolius', 'Frequency', 0.1, 'Hz', 21, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (22, 'Metolius', 'Energy', 1, 'kWh', 22, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (26, 'Metolius', 'FLA', 0.1, 'A', 26, 'NumberPadCell', 'Settings', 2, 1, 1),
    (29, 'Metolius', 'Service Factor', 0.01, NULL, 29, 'NumberPadCell', 'Settings', 2, 1, 2),
    (57, 'Metolius', 'Nominal Voltage', 1, 'V', 57, 'NumberPadCell', 'Settings', 2, 1, 3),
    (58, 'Metolius', 'Over Voltage', 1, NULL, 58, NULL, 'Settings', 2, 1, NULL),
    (59, 'Metolius', 'Over Voltage Level', 1, '%', 59, 'NumberPadCell', 'Settings', 2, 1, 4),
    (64, 'Metolius', 'Under Voltage', 1, NULL, 64, NULL, 'Settings', 2, 1, NULL),
    (65, 'Metolius', 'Under Voltage Level', 1, '%', 65, 'NumberPadCell', 'Settings', 2, 1, 5),
    (66, 'Metolius', 'Voltage Unbalance Limit', 1, '%', 66, 'SliderSingleCell', 'Settings', 2, 1, 6),
    (78, 'Metolius', 'Underload', 1, NULL, 78, NULL, 'Settings', 2, 1, NULL),
    (79, 'Metolius', 'Underload Threshold', 1, '%', 79, 'NumberPadCell', 'Settings', 2, 1, 8),
    (81, 'Metolius', 'Under kW Trip Point', 0.01, 'kW', 81, 'BasicTableViewCell', 'Settings', 0, 1, NULL),
    (86, 'Metolius', 'Overload', 1, NULL, 86, NULL, 'Settings', 2, 1, NULL),
    (87, 'Metolius', 'Overload Threshold', 1, '%', 87, 'NumberPadCell', 'Settings', 2, 1, 7),
    (88, 'Metolius', 'Over kW Trip Point', 0.01, 'kW', 88, 'BasicTableViewCell', 'Settings', 0, 1, NULL),
    (90, 'Metolius', 'Current Unbalance Limit', 1, '%', 90, 'NumberPadCell', 'Settings', 2, 1, 9),
    (129, 'Metolius', 'Meter Board Version', 1, NULL, 129, 'MonitoringValueOnlyCell', 'Monitoring', 0, 6, NULL),
    (130, 'Metolius', 'System State', 1, NULL, 130, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (131, 'Metolius', 'HOA Mode', 1, NULL, 131, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (132, 'Metolius', 'Motor State', 1, NULL, 132, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (133, 'Metolius', 'Fault', 1, NULL, 133, 'MonitoringFaultCVCell', 'Monitoring', 0, 1, NULL),
    (134, 'Metolius', 'Voltage Alarm', 1, NULL, 134, 'MonitoringFaultCVCell', 'Monitoring', 0, 1, NULL),
    (135, 'Metolius', 'Load Alarm', 1, NULL, 135, 'MonitoringFaultCVCell', 'Monitoring', 0, 1, NULL),
    (139, 'Metolius', 'Reset kWh', 1, NULL, 139, 'BasicTableViewCell', 'Settings', 1, 1, NULL),
    (140, 'Metolius', 'Reset Run Time', 1, NULL, 140, 'BasicTableViewCell', 'Settings', 1, 1, NULL),
    (141, 'Metolius', 'Reset Passcode', 1, NULL, 141, 'BasicTableViewCell', 'Settings', 1, 1, NULL),
    (142, 'Metolius', 'Reset All Settings', 1, NULL, 142, 'BasicTableViewCell', 'Settings', 1, 1, NULL),
    (148, 'Metolius', 'Set Date', 1, NULL, 148, NULL, 'Settings', 1, 6, NULL),
    (149, 'Metolius', 'Set Time', 1, NULL, 149, NULL, 'Settings', 1, 6, NULL),
    (150, 'Metolius', 'Restart Mode', 1, NULL, 150, NULL, 'Settings', 2, 1, NULL),
    (151, 'Metolius', 'Restart Attempts', 1, NULL, 151, 'NumberPadCell', 'Settings', 2, 1, 10),
    (152, 'Metolius', 'Restart After Power Loss', 1, NULL, 152, 'SwitchCell', 'Settings', 2, 1, NULL),
    (153, 'Metolius', 'Restart Delay', 1, 's', 153, 'NumberPadCell', 'Settings', 2, 1, 11),
    (160, 'Metolius', 'Input 1 Function', 1, NULL, 160, NULL, 'Settings', 2, 1, NULL),
    (161, 'Metolius', 'Input 2 Function', 1, NULL, 161, NULL, 'Settings', 2, 1, NULL),
    (170, 'Metolius', 'Relay Output Function', 1, NULL, 170, NULL, 'Settings', 2, 1, NULL),
    (180, 'Metolius', 'Device Address', 1, NULL, 180, 'NumberPadCell', 'Settings', 2, 1, 12),
    (181, 'Metolius', 'Baud Rate', 1, NULL, 181, NULL, 'Settings', 2, 1, NULL),
    (182, 'Metolius', 'Parity', 1, NULL, 182, NULL, 'Settings', 2, 1, NULL),
    (206, 'Metolius', 'I/O Board Version', 1, NULL, 206, 'MonitoringValueOnlyCell', 'Monitoring', 0, 6, NULL),
    (211, 'Metolius', 'Date', 1, NULL, 211, 'MonitoringValueOnlyCell', 'Monitoring', 0, 6, NULL),
    (212, 'Metolius', 'Time', 1, NULL, 212, 'MonitoringValueOnlyCell', 'Monitoring', 0, 6, NULL),
    (213, 'Metolius', 'Serial Number', 1, NULL, 213, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (214, 'Metolius', 'Name Tag', 1, NULL, 214, 'MonitoringValueOnlyCell', 'Monitoring', 2, 6, NULL),
    (215, 'Metolius', 'Application', 1, NULL, 215, NULL, 'Settings', 2, 1, NULL),
    (216, 'Metolius', 'Device Type', 1, NULL, 216, 'MonitoringValueOnlyCell', 'Monitoring', 0, 1, NULL),
    (218, 'Metolius', 'Motor Run Time', 1, 's', 218, 'MonitoringValueOnlyCell', 'Logs', 0, 1, NULL),
    (219, 'Metolius', 'Power On Time', 1, 's', 219, 'MonitoringValueOnlyCell', 'Logs', 0, 1, NULL),
    (230, 'Metolius', 'Passcode', 1, NULL, 230, 'SwitchCell', 'Settings', 2, 1, 13),
    (235, 'Metolius', 'Over Voltage Trip Point', 0.1, 'V', 235, 'BasicTableViewCell', 'Settings', 0, 1, NULL),
    (236, 'Metolius', 'Under Voltage Trip Point', 0.1, 'V', 236, 'BasicTableViewCell', 'Settings', 0, 1, NULL),
    (239, 'Metolius', 'Passcode Entry', 1, NULL, 239, NULL, 'Settings', 1, 1, NULL);

INSERT INTO AddressToModelBreakdown (Address, Model) SELECT Address, 'All' FROM ViewSetup;

INSERT INTO SectionFields (section, address, devicetype) VALUES
    (1, 26, 'Metolius'), (1, 29, 'Metolius'), (1, 57, 'Metolius'),
    (2, 215, 'Metolius'),
    (4, 58, 'Metolius'), (4, 64, 'Metolius'), (4, 66, 'Metolius'),
    (5, 86, 'Metolius'), (5, 78, 'Metolius'), (5, 90, 'Metolius'),
    (6, 150, 'Metolius'), (6, 152, 'Metolius'),
    (11, 160, 'Metolius'), (11, 161, 'Metolius'),
    (13, 170, 'Metolius'),
    (12, 180, 'Metolius'), (12, 181, 'Metolius'), (12, 182, 'Metolius'),
    (20, 139, 'Metolius'), (20, 140, 'Metolius'), (20, 141, 'Metolius'), (20, 142, 'Metolius'),
    (21, 230, 'Metolius'),
    (-2, 130, 'Metolius'), (-2, 131, 'Metolius'), (-2, 132, 'Metolius'), (-2, 133, 'Metolius'),
    (30, 134, 'Metolius'), (30, 135, 'Metolius'),
    (31, 0, 'Metolius'), (31, 1, 'Metolius'), (31, 2, 'Metolius'), (31, 3, 'Metolius'),
    (31, 4, 'Metolius'), (31, 8, 'Metolius'), (31, 9, 'Metolius'), (31, 10, 'Metolius'),
    (32, 11, 'Metolius'), (32, 12, 'Metolius'), (32, 13, 'Metolius'), (32, 14, 'Metolius'),
    (32, 15, 'Metolius'), (32, 16, 'Metolius'),
    (33, 18, 'Metolius'), (33, 19, 'Metolius'), (33, 20, 'Metolius'), (33, 21, 'Metolius'),
    (33, 22, 'Metolius'),
    (34, 216, 'Metolius'), (34, 214, 'Metolius'), (34, 213, 'Metolius'), (34, 206, 'Metolius'),
    (34, 129, 'Metolius'), (34, 215, 'Metolius'), (34, 211, 'Metolius'), (34, 212, 'Metolius'),
    (-3, 218, 'Metolius'), (-3, 219, 'Metolius');

-- Subfields: the protections' levels and trip points, the restart settings.
INSERT INTO AddressField (Address, SubField, Position, DeviceType) VALUES
    (58, 59, 1, 'Metolius'), (58, 235, 2, 'Metolius'),
    (64, 65, 1, 'Metolius'), (64, 236, 2, 'Metolius'),
    (86, 87, 1, 'Metolius'), (86, 88, 2, 'Metolius'),
    (78, 79, 1, 'Metolius'), (78, 81, 2, 'Metolius'),
    (150, 151, 1, 'Metolius'), (150, 153, 2, 'Metolius');

-- A subfield shows while its parent holds one of these values.
INSERT INTO ActiveFields (address, activeAddress, onoff, DeviceType) VALUES
    (150, 151, 1, 'Metolius'), (150, 151, 2, 'Metolius'), (150, 153, 2, 'Metolius');

INSERT INTO SubmenuFields (Address, Value, Position, DeviceType, Enum) VALUES
    (215, 1, 1, 'Metolius', 'Submersible Pump'), (215, 2, 2, 'Metolius', 'Surface Pump'),
    (58, 0, 1, 'Metolius', 'Off'), (58, 1, 2, 'Metolius', 'On'),
    (64, 0, 1, 'Metolius', 'Off'), (64, 1, 2, 'Metolius', 'On'),
    (86, 0, 1, 'Metolius', 'Off'), (86, 1, 2, 'Metolius', 'On'),
    (78, 0, 1, 'Metolius', 'Off'), (78, 1, 2, 'Metolius', 'On'),
    (150, 0, 1, 'Metolius', 'Manual'), (150, 1, 2, 'Metolius', 'Automatic'),
    (150, 2, 3, 'Metolius', 'Automatic After Delay'),
    (160, 0, 1, 'Metolius', 'Not Used'), (160, 1, 2, 'Metolius', 'Start/Stop'),
    (160, 2, 3, 'Metolius', 'Level Switch'), (160, 3, 4, 'Metolius', 'Pressure Switch'),
    (161, 0, 1, 'Metolius', 'Not Used'), (161, 1, 2, 'Metolius', 'Start/Stop'),
    (161, 2, 3, 'Metolius', 'Level Switch'), (161, 3, 4, 'Metolius', 'Pressure Switch'),
    (170, 0, 1, 'Metolius', 'Not Used'), (170, 1, 2, 'Metolius', 'Running'),
    (170, 2, 3, 'Metolius', 'Fault'), (170, 3, 4, 'Metolius', 'Alarm'),
    (181, 0, 1, 'Metolius', '9600'), (181, 1, 2, 'Metolius', '19200'), (181, 2, 3, 'Metolius', '38400'),
    (182, 0, 1, 'Metolius', 'None'), (182, 1, 2, 'Metolius', 'Even'), (182, 2, 3, 'Metolius', 'Odd'),
    (134, 1, 1, 'Metolius', 'Over Voltage'), (134, 2, 2, 'Metolius', 'Under Voltage'),
    (134, 3, 3, 'Metolius', 'Voltage Unbalance'),
    (135, 1, 1, 'Metolius', 'Overload'), (135, 2, 2, 'Metolius', 'Underload'),
    (135, 3, 3, 'Metolius', 'Current Unbalance');

-- Texts of the monitoring values; the fault codes are those of FaultTable.
INSERT INTO EnumeratedValues (Address, DeviceType, Value, EnumeratedValue) VALUES
    (130, 'Metolius', 0, 'Off'), (130, 'Metolius', 1, 'Ready'), (130, 'Metolius', 2, 'Restart Delay'),
    (130, 'Metolius', 3, 'Override'), (130, 'Metolius', 4, 'Running'), (130, 'Metolius', 5, 'Tripped'),
    (131, 'Metolius', 0, 'Off'), (131, 'Metolius', 1, 'Hand'), (131, 'Metolius', 2, 'Auto'),
    (132, 'Metolius', 0, 'Stopped'), (132, 'Metolius', 1, 'Starting'), (132, 'Metolius', 2, 'Running'),
    (132, 'Metolius', 3, 'Stopping'),
    (215, 'Metolius', 1, 'Submersible Pump'), (215, 'Metolius', 2, 'Surface Pump');

INSERT INTO Defaults (Address, DeviceType, Value) VALUES
    (26, 'Metolius', 20.0), (29, 'Metolius', 1.15), (57, 'Metolius', 460), (215, 'Metolius', 1),
    (58, 'Metolius', 1), (59, 'Metolius', 110), (64, 'Metolius', 1), (65, 'Metolius', 90),
    (66, 'Metolius', 5), (86, 'Metolius', 1), (87, 'Metolius', 115), (78, 'Metolius', 1),
    (79, 'Metolius', 70), (90, 'Metolius', 20), (150, 'Metolius', 1), (151, 'Metolius', 3),
    (152, 'Metolius', 1), (153, 'Metolius', 60), (160, 'Metolius', 1), (161, 'Metolius', 0),
    (170, 'Metolius', 2), (180, 'Metolius', 1), (181, 'Metolius', 1), (182, 'Metolius', 0),
    (230, 'Metolius', 0);

-- Quick builder steps; 153 is asked only after "Automatic After Delay" (ActiveFields).
INSERT INTO QuickSetup (Address, DeviceType, SortOrder) VALUES
    (211, 'Metolius', 1), (214, 'Metolius', 2), (215, 'Metolius', 3), (26, 'Metolius', 4),
    (29, 'Metolius', 5), (57, 'Metolius', 6), (150, 'Metolius', 7), (153, 'Metolius', 8);

-- Log texts: fault and alarm codes of the fault log, system state, HOA and motor state codes.
INSERT INTO FaultTable (ID, Fault, DeviceType) VALUES
    (0, 'None', 'Metolius'), (1, 'Locked Rotor', 'Metolius'), (2, 'Stall', 'Metolius'),
    (3, 'Overload', 'Metolius'), (4, 'Underload', 'Metolius'), (5, 'Over Voltage', 'Metolius'),
    (6, 'Under Voltage', 'Metolius'), (7, 'Voltage Unbalance', 'Metolius'),
    (8, 'Current Unbalance', 'Metolius'), (9, 'Phase Loss', 'Metolius'),
    (10, 'Phase Reversal', 'Metolius'), (11, 'Ground Fault', 'Metolius');

INSERT INTO EnumeratedValues (Address, DeviceType, Value, EnumeratedValue)
    SELECT 133, DeviceType, ID, Fault FROM FaultTable;

INSERT INTO SystemState (ID, State, DeviceType)
    SELECT Value, EnumeratedValue, DeviceType FROM EnumeratedValues WHERE Address = 130;

INSERT INTO HOATable (ID, HOA, DeviceType)
    SELECT Value, EnumeratedValue, DeviceType FROM EnumeratedValues WHERE Address = 131;

INSERT INTO MotorStateTable (ID, MotorState, DeviceType)
    SELECT Value, EnumeratedValue, DeviceType FROM EnumeratedValues WHERE Address = 132;

-- ROWS: issue 9 (Bluetooth pairing and connecting)
-- The package of the Metolius firmware a device reports as IO board 206 = 1.3 and meter board
-- 129 = 2.1 (BaseConnectionsActivity matches Board1Version and Board2Version).
INSERT INTO PackageVersionTable (PackageVersion, Board1Version, Board2Version, DeviceType) VALUES ('1.1', '1.3', '2.1', 'Metolius');
