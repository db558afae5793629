Stand-in game data: the one file sys/fst.bin lists.
