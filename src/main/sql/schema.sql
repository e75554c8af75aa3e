-- The tables and columns of the Obsavo database that the ranker reads and writes.

CREATE TABLE groups (
  gid numeric PRIMARY KEY,
  name text NOT NULL
);

-- query selects the snames to rank; %s, %f and %g stand for the ranking's start date, its end
-- date and the group's gid.
CREATE TABLE rnktypes (
  rnktype text PRIMARY KEY,
  descr text,
  query text NOT NULL
);

CREATE TABLE acts (
  act text PRIMARY KEY,
  class text NOT NULL
);

-- The ranker reads biograph by column position (SELECT *), so the column order matters.
CREATE TABLE biograph (
  bioid integer NOT NULL,
  sname text PRIMARY KEY,
  name text NOT NULL,
  pid text,
  birth date NOT NULL,
  bstatus numeric,
  sex char(1),
  matgrp numeric,
  statdate date,
  status integer,
  dcause integer,
  dcausenatureconfidence integer,
  dcauseagentconfidence integer,
  entrydate date,
  entrytype char(1)
);

CREATE TABLE maturedates (
  sname text NOT NULL,
  matured date NOT NULL
);

CREATE TABLE rankdates (
  sname text NOT NULL,
  ranked date NOT NULL
);

CREATE TABLE actor_actees (
  actor text NOT NULL,
  actee text NOT NULL,
  date date NOT NULL,
  act text NOT NULL
);

CREATE TABLE ranks (
  rnkdate date NOT NULL,
  grp numeric NOT NULL,
  rnktype text NOT NULL,
  sname text NOT NULL,
  rank integer NOT NULL,
  PRIMARY KEY (rnkdate, grp, rnktype, sname)
);
