/* Stand-in for the billing SDK native library libmegjb: CmgameApplication only loads it. */
