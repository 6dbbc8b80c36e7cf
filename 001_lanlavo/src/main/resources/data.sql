-- Rows that must exist before any job can create them.
DO 1;
