-- Sample rows for the local stand-in of the field database (see obsavo-db.sh): two groups, two
-- rank types, ten individuals, two classes of acts and interactions in March and April 2024.

INSERT INTO groups (gid, name) VALUES (1, 'Alpha'), (2, 'Beta');

INSERT INTO rnktypes (rnktype, descr, query) VALUES
  ('ALL', 'All members of the group',
   'SELECT sname FROM biograph WHERE matgrp = %g AND birth <= %f AND (statdate IS NULL OR statdate >= %s)'),
  ('ADF', 'Adult females',
   'SELECT b.sname FROM biograph b JOIN maturedates m ON m.sname = b.sname WHERE b.matgrp = %g AND b.sex = ''F'' AND m.matured <= %s AND (b.statdate IS NULL OR b.statdate >= %s)');

INSERT INTO acts (act, class) VALUES
  ('DSP', 'agonistic'), ('CHS', 'agonistic'), ('GRM', 'affiliative'), ('PRS', 'affiliative');

-- Alpha holds one individual of each classification on 2024-03-01 and a second adult of each sex.
INSERT INTO biograph VALUES
  (101, 'ROK', 'Rokko',  'P1', '2012-05-03', 1.0, 'M', 1, NULL, 0, NULL, NULL, NULL, '2012-05-03', 'B'),
  (102, 'BEN', 'Benny',  NULL, '2014-02-11', 1.0, 'M', 1, NULL, 0, NULL, NULL, NULL, '2014-02-11', 'B'),
  (103, 'SUB', 'Subby',  NULL, '2017-06-20', 1.0, 'M', 1, NULL, 0, NULL, NULL, NULL, '2017-06-20', 'B'),
  (104, 'AMY', 'Amy',    'P4', '2010-01-15', 1.0, 'F', 1, NULL, 0, NULL, NULL, NULL, '2010-01-15', 'B'),
  (105, 'FIA', 'Fiona',  NULL, '2013-09-30', 1.0, 'F', 1, NULL, 0, NULL, NULL, NULL, '2013-09-30', 'B'),
  (106, 'JUM', 'Jumbo',  NULL, '2021-04-04', 1.0, 'M', 1, NULL, 0, NULL, NULL, NULL, '2021-04-04', 'B'),
  (107, 'JUF', 'Juno',   NULL, '2020-08-08', 1.0, 'F', 1, NULL, 0, NULL, NULL, NULL, '2020-08-08', 'B'),
  (108, 'UNK', 'Unknown', NULL, '2023-11-01', NULL, NULL, 1, NULL, 0, NULL, NULL, NULL, '2023-11-01', 'B'),
  (109, 'OLD', 'Oldie',  NULL, '2001-03-03', 1.0, 'F', 1, '2023-12-31', 1, 2, 1, 3, '2005-07-01', 'I'),
  (201, 'BOB', 'Bobo',   NULL, '2011-07-07', 1.0, 'M', 2, NULL, 0, NULL, NULL, NULL, '2011-07-07', 'B'),
  (202, 'CAT', 'Cathy',  NULL, '2012-12-12', 1.0, 'F', 2, NULL, 0, NULL, NULL, NULL, '2012-12-12', 'B');

INSERT INTO maturedates (sname, matured) VALUES
  ('ROK', '2018-01-01'), ('BEN', '2019-06-01'), ('SUB', '2023-06-01'), ('AMY', '2015-03-01'),
  ('FIA', '2018-10-01'), ('OLD', '2006-01-01'), ('BOB', '2017-01-01'), ('CAT', '2017-05-01');

INSERT INTO rankdates (sname, ranked) VALUES
  ('ROK', '2019-02-01'), ('BEN', '2021-01-01'), ('BOB', '2018-01-01');

INSERT INTO actor_actees (actor, actee, date, act) VALUES
  ('ROK', 'BEN', '2024-03-02', 'DSP'), ('ROK', 'BEN', '2024-03-09', 'CHS'),
  ('ROK', 'SUB', '2024-03-05', 'DSP'), ('ROK', 'AMY', '2024-03-11', 'DSP'),
  ('BEN', 'SUB', '2024-03-03', 'DSP'), ('BEN', 'SUB', '2024-03-17', 'DSP'),
  ('BEN', 'FIA', '2024-03-20', 'CHS'), ('SUB', 'ROK', '2024-03-21', 'DSP'),
  ('AMY', 'FIA', '2024-03-04', 'DSP'), ('AMY', 'FIA', '2024-03-14', 'DSP'),
  ('AMY', 'FIA', '2024-03-24', 'CHS'), ('AMY', 'JUF', '2024-03-06', 'DSP'),
  ('FIA', 'JUF', '2024-03-08', 'DSP'), ('FIA', 'JUM', '2024-03-12', 'DSP'),
  ('JUF', 'AMY', '2024-03-15', 'DSP'), ('JUM', 'UNK', '2024-03-19', 'DSP'),
  ('AMY', 'ROK', '2024-03-07', 'GRM'), ('FIA', 'AMY', '2024-03-13', 'GRM'),
  ('JUF', 'FIA', '2024-03-18', 'PRS'), ('BOB', 'CAT', '2024-03-10', 'DSP'),
  ('CAT', 'BOB', '2024-03-22', 'GRM'), ('ROK', 'BEN', '2024-04-02', 'DSP'),
  ('BEN', 'ROK', '2024-04-05', 'DSP'), ('SUB', 'BEN', '2024-04-09', 'CHS'),
  ('AMY', 'FIA', '2024-04-11', 'DSP'), ('FIA', 'AMY', '2024-04-16', 'DSP'),
  ('FIA', 'AMY', '2024-04-18', 'DSP'), ('JUF', 'JUM', '2024-04-20', 'DSP'),
  ('UNK', 'JUM', '2024-04-23', 'CHS'), ('AMY', 'JUF', '2024-04-25', 'GRM'),
  ('BOB', 'CAT', '2024-04-03', 'CHS'), ('ROK', 'SUB', '2024-02-28', 'DSP');
