-- Drops every table of the current database, so that a test run starts from the schema alone.
SET SESSION group_concat_max_len = 1000000;
SELECT IFNULL(CONCAT('DROP TABLE ', GROUP_CONCAT('`', table_name, '`')), 'DO 0') INTO @droptables FROM information_schema.tables WHERE table_schema = DATABASE();
PREPARE droptables FROM @droptables;
EXECUTE droptables;
DEALLOCATE PREPARE droptables;
