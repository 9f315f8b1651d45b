/*
 * Stand-in for the native JsonSign library that BillToPropertyServiceImpl.CLibrary loads through
 * JNA (Native.loadLibrary("JsonSign" + sun.arch.data.model), int jsonSign(String, StringByReference)).
 * It signs nothing: the result buffer is left holding an empty string and the answer is -1
 * (failure). Build: gcc -shared -fPIC -o stubs/native/libJsonSign64.so stubs/native/jsonsign.c
 * Found by the JVM with -Djna.library.path=stubs/native
 */

int jsonSign(const char *paras, char *result)
{
    (void) paras;
    if (result != 0) {
        result[0] = '\0';
    }
    return -1;
}
