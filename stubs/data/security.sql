-- Stand-in data for standin.SystemServer (the home system server behind libsmartHomeSS), loaded by
-- standin.MariaDb into MariaDB: one database per home, named by the sign-in's "home".
-- home1 supports the security modes (away: tbl_security.s_outing read through
-- proc_security_info(); at home: tbl_security_inhome.si_prevent); home2 has no security tables.
DROP DATABASE IF EXISTS home1;
CREATE DATABASE home1;
USE home1;
CREATE TABLE tbl_security (s_outing INT NOT NULL);
INSERT INTO tbl_security VALUES (0);
CREATE TABLE tbl_security_inhome (si_prevent INT NOT NULL);
INSERT INTO tbl_security_inhome VALUES (0);
CREATE PROCEDURE proc_security_info() SELECT s_outing FROM tbl_security;

DROP DATABASE IF EXISTS home2;
CREATE DATABASE home2;
