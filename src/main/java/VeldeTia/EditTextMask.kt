package VeldeTia

object EditTextMask {
    // literal characters that masks such as ###.###.###-## or (##) #####-#### put between digits
    fun unmask(s: String): String = s.replace(Regex("[.\\-/()\\[\\] ]"), "")
}
