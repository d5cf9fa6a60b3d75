/* Task command: runs the submitted code with its log in the task folder, checks the log, marks the task finished. */
%let G_MLIB_DIR=${G_MLIB_DIR};
%let SDE_LOG=${SDE_LOG};
%let SDE_LOG_CHECK=${SDE_LOG_CHECK};
%let SDE_FINISH=${SDE_FINISH};
proc printto log="&SDE_LOG" new; run;
${SDE_CONTENT}
proc printto; run;
%SDE_LOG_CHECK(&SDE_LOG,&SDE_LOG_CHECK${G_CHECK_TYPE});
data _null_; file "&SDE_FINISH"; run;
