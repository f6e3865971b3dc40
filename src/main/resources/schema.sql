-- Run as the server's admin: mariadb < src/main/resources/schema.sql
CREATE DATABASE IF NOT EXISTS skate;
CREATE USER IF NOT EXISTS 'skate'@'localhost' IDENTIFIED BY 'skate';
GRANT ALL ON skate.* TO 'skate'@'localhost';
USE skate;
CREATE TABLE IF NOT EXISTS check_list_station (code varchar(64) NOT NULL, name varchar(255) NOT NULL);
-- Template of every skate_<code> table
CREATE TABLE IF NOT EXISTS skate_exm (time varchar(64), ID varchar(64),
	f1 text, f2 text, f3 text, f4 text, f5 text, f6 text);
CREATE TABLE IF NOT EXISTS Total_List (code varchar(64) PRIMARY KEY, value text, info text, time datetime);
