-- The rows the program needs to start: the store's one-row settings tables, which the code reads
-- with getAll().get(0). Everything else (menus, tables, staff, bills) comes in through the
-- program's own jobs (the head-office sync and the POS requests).
INSERT IGNORE INTO `organizations` (`ognid`, `ognno`) VALUES (1, '0001');
INSERT IGNORE INTO `parametersetting` (`pmsid`) VALUES (1);
INSERT INTO `configure` (`paymentchannel`) SELECT '0' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM `configure`);
