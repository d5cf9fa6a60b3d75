/* Session program: gives the SDE loader its folder and starts it. */
%let G_MLIB_DIR=${G_MLIB_DIR};
%let G_ROOT=${G_ROOT};
%${SDE_CONTENT}(&G_MLIB_DIR);
