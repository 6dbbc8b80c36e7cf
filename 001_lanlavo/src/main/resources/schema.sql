-- Tables of the program, created at every start when missing.
DO 1;
