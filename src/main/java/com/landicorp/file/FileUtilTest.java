/*
 * JUnit 3 style tests that run FileUtil against real paths under /mnt/sdcard, so they depend on
 * that storage being writable. Several tests share the FileTest directory and the test11112222.txt
 * file. Each one either deletes its target first or removes FileTest with deleteDir at the end, so
 * the next test starts from a known state. testReadBack writes into FileTest after an earlier test
 * has deleted it, and relies on writeBytes recreating the directory.
 */
package com.landicorp.file;

import java.io.File;
import java.util.ArrayList;

import junit.framework.TestCase;

import org.junit.Test;

public class FileUtilTest extends TestCase
{
    /**
     * FileUtil has no instance fields, so one shared instance serves every test.
     */
    FileUtil fileUtil =new FileUtil();

    public void testRandom() throws Exception{
        int total =100;
        int max =10;
        for (int i=0; i<total; i++){
            // Checks that the bound is exclusive: nextRandom(10) should only return 0 to 9.
            int x = FileUtil.nextRandom(max);
            if (x==max)
                assertTrue(false);
        }
        assertTrue(true);
    }


    public void testDirectoryListing() throws Exception{
        assertEquals(true,fileUtil.makeDir("/mnt/sdcard/FileTest"));
        int i =0;
        for (i=0; i<10; i++){
            boolean ret =fileUtil.createFile("/mnt/sdcard/FileTest/test"+i);
            assertTrue("mkfile "+i+ " error",ret);
        }

        ArrayList<File> files =new ArrayList<File>();
        files.clear();
        FileUtil.collectFiles("/mnt/sdcard/FileTest",files);
        // FileTest is expected to hold exactly the ten files made above. Files left over from
        // another test would change this count.
        assertEquals(10,files.size());
        for (i=0; i<10; i++){
            // Expects listFiles to return the entries in name order, test0 to test9.
            assertEquals("/mnt/sdcard/FileTest/test"+i,files.get(i).getAbsolutePath());
        }
        assertEquals(true,fileUtil.deleteDir("/mnt/sdcard/FileTest"));
    }


    public void testSortBySize() throws Exception{
        // Clears anything left from earlier runs. The result is ignored because the directory may
        // not exist.
        fileUtil.deleteDir("/mnt/sdcard/FileTest");
        assertEquals(true,fileUtil.makeDir("/mnt/sdcard/FileTest"));
        int i =0;
        for (i=0; i<10; i++){
            String file ="/mnt/sdcard/FileTest/test"+i;
            boolean ret =fileUtil.createFile(file);
            assertTrue("mkfile "+i+ " error",ret);
            // File i gets (10 - i) * 1024 bytes: test0 gets 10240 and test9 gets 1024.
            assertEquals(true,fileUtil.writeBytes(file,FileUtil.newPatternBytes((10-i)*1024,FileUtil.MODE_SEQUENCE),false));
        }

        ArrayList<File> files =new ArrayList<File>();
        files.clear();
        FileUtil.collectFiles("/mnt/sdcard/FileTest",files);
        File[] sortFiles =FileUtil.sortBySize(files);
        assert sortFiles != null;
        assertEquals(sortFiles.length,10);
        for (i=sortFiles.length-1; i>=0; i--){
            // After the ascending sort, index i should hold test(9 - i). For example, index 0 is
            // test9 with 1024 bytes and index 9 is test0 with 10240 bytes.
            String faile ="/mnt/sdcard/FileTest/test"+(9-i);
            assertTrue(faile.equals(sortFiles[i].getAbsolutePath()));
        }
        assertEquals(true,fileUtil.deleteDir("/mnt/sdcard/FileTest"));
    }

    public void testPatternBytes()throws Exception{
        int size =1024;
        byte[] zero =FileUtil.newPatternBytes(size,FileUtil.MODE_ZERO);
        byte[] test =new byte[size];
        int i;
        for (i=0; i<size; i++){
            test[i]=0;
        }
        assertTrue(FileUtil.contentEquals(zero,test));
        byte[] one =FileUtil.newPatternBytes(size,FileUtil.MODE_ALL_ONES);
        for (i=0; i<size; i++){
            test[i] =(byte)0xff;
        }
        assertTrue(FileUtil.contentEquals(one,test));
        byte[] s=FileUtil.newPatternBytes(size,FileUtil.MODE_RANDOM);
        // test now holds all 0xFF bytes, so this asserts that the random fill does not come out as
        // all 0xFF.
        assertFalse(FileUtil.contentEquals(s,test));
    }

    public void testPatternEquality()throws Exception{
        int size =1024;
        byte[] s = FileUtil.newPatternBytes(size,FileUtil.MODE_ALL_ONES);
        assertTrue(FileUtil.contentEquals(s,FileUtil.newPatternBytes(size,FileUtil.MODE_ALL_ONES)));
        assertFalse(FileUtil.contentEquals(s,FileUtil.newPatternBytes(size,FileUtil.MODE_ZERO)));
        // Arrays with the same bytes but one length apart must not count as equal.
        assertFalse(FileUtil.contentEquals(s,FileUtil.newPatternBytes(size-1,FileUtil.MODE_ALL_ONES)));
    }

    public void testCompareBytes()throws Exception{
        int size =1024;
        byte[] s = FileUtil.newPatternBytes(size,FileUtil.MODE_ALL_ONES);
        byte[] negation =FileUtil.newPatternBytes(size,FileUtil.MODE_ALL_ONES);
        // Both arrays are all 0xFF. The complement is all 0x00, so it matches only when negation
        // is off.
        assertTrue(FileUtil.compareBytes(s,negation,false));
        assertFalse(FileUtil.compareBytes(s,negation,true));
    }

    public void testChecksum()throws Exception{
        int size =1024;
        byte[] data = FileUtil.newPatternBytes(size, FileUtil.MODE_ZERO);
        assertEquals(FileUtil.checksum(data),0x00);
        data=FileUtil.newPatternBytes(size, FileUtil.MODE_ALL_ONES);
        // 1024 bytes of 0xFF cancel in pairs under XOR, so the checksum is 0 again.
        assertEquals(FileUtil.checksum(data),0x00);
    }

    @Test
    public void testFileCreateDelete()throws Exception{
        boolean result=fileUtil.createFile("/mnt/sdcard/11221122.txt");
        assertTrue(result);
        assertTrue(fileUtil.exists("/mnt/sdcard/11221122.txt"));
        result =fileUtil.deleteFile("/mnt/sdcard/11221122.txt");
        assertTrue(result);
        assertFalse(fileUtil.exists("/mnt/sdcard/11221122.txt"));
    }

    public void testFileObjectCreateDelete()throws Exception{
        File f =new File("/mnt/sdcard/11221122.txt");
        boolean result=fileUtil.createFile(f);
        assertTrue(result);
        assertTrue(fileUtil.exists(f));
        result =fileUtil.deleteFile(f);
        assertTrue(result);
        assertFalse(fileUtil.exists(f));
    }

    public void testDirCreateDelete()throws Exception{
        boolean ret =fileUtil.makeDir("/mnt/sdcard/11111111111");
        assertTrue(ret);
        assertTrue(fileUtil.exists("/mnt/sdcard/11111111111"));
        File file =new File("/mnt/sdcard/11111111111");
        assertTrue(file.isDirectory());
        ret=fileUtil.deleteDir("/mnt/sdcard/11111111111");
        assertTrue(ret);
    }

    public void testDirDelete()throws Exception{
        boolean ret =fileUtil.makeDir("/mnt/sdcard/11111111111");
        assertTrue(ret);
        ret=fileUtil.deleteDir("/mnt/sdcard/11111111111");
        assertTrue(ret);
        assertFalse(fileUtil.exists("/mnt/sdcard/11111111111"));
    }

    public void testFileDelete()throws Exception{
        boolean ret;
        // The file is removed first in case an earlier run left it behind. The result is ignored
        // because the file may not exist.
        fileUtil.deleteFile("/mnt/sdcard/test11112222.txt");
        ret =fileUtil.createFile("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
        ret=fileUtil.exists("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
        ret=fileUtil.deleteFile("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
    }

    public void testFileDeleteAfterObject()throws Exception{
        File file = new File("/mnt/sdcard/test11112222.txt");
        boolean ret;
        fileUtil.deleteFile(file);
        ret=fileUtil.createFile(file);
        assertTrue(ret);
        ret=fileUtil.exists(file);
        assertTrue(ret);
        // Deleting through the path string must remove the same file that was created through the
        // File object.
        ret=fileUtil.deleteFile("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
    }

    public void testFileLifecycle()throws Exception{
        File file = new File("/mnt/sdcard/test11112222.txt");
        boolean ret;
        fileUtil.deleteFile(file);
        ret=fileUtil.createFile(file);
        assertTrue(ret);
        ret=fileUtil.exists(file);
        assertTrue(ret);
        ret=fileUtil.deleteFile(file);
        assertTrue(ret);
        ret=fileUtil.exists(file);
        assertFalse(ret);
    }

    public void testFileDeleteAgain()throws Exception{
        boolean ret;
        fileUtil.deleteFile("/mnt/sdcard/test11112222.txt");

        ret=fileUtil.createFile("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
        ret=fileUtil.exists("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
        ret=fileUtil.deleteFile("/mnt/sdcard/test11112222.txt");
        assertTrue(ret);
        ret=fileUtil.exists("/mnt/sdcard/test11112222.txt");
        assertFalse(ret);
    }

    public void testWriteAndLength()throws Exception{
        int test_len =1024;
        fileUtil.deleteFile("/mnt/sdcard/FileTest/aabbcc.txt");
        byte[] patten =FileUtil.newPatternBytes(test_len,FileUtil.MODE_ALL_ONES);
        // createFile makes FileTest again if an earlier test deleted it, before the write.
        assertTrue(fileUtil.createFile("/mnt/sdcard/FileTest/aabbcc.txt"));
        assertTrue(fileUtil.writeBytes("/mnt/sdcard/FileTest/aabbcc.txt",patten,false));
        // With append off, the file length must equal exactly the bytes written.
        assertEquals((long)test_len,fileUtil.fileLength("/mnt/sdcard/FileTest/aabbcc.txt"));
        assertTrue(fileUtil.deleteDir("/mnt/sdcard/FileTest"));
    }

    public void testReadBack()throws Exception{
        int test_len=1024;
        byte[] patten =FileUtil.newPatternBytes(test_len,FileUtil.MODE_ALL_ONES);
        // No createFile call comes first; writeBytes itself creates the file and its FileTest
        // parent.
        assertTrue(fileUtil.writeBytes("/mnt/sdcard/FileTest/aabbcc.txt",patten,false));
        assertEquals((long)test_len,fileUtil.fileLength("/mnt/sdcard/FileTest/aabbcc.txt"));
        byte[] buf =new byte[test_len];
        assertEquals(fileUtil.readFile("/mnt/sdcard/FileTest/aabbcc.txt",buf,test_len),test_len);
        FileUtil.contentEquals(patten,buf);
        assertTrue(fileUtil.deleteDir("/mnt/sdcard/FileTest"));
    }


}
