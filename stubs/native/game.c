/* stand-in of the native game; see README */
