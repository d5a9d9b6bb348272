/*
 * Keeps one b.b.i_2 in the field document, taken from m.a() when the writer is built, and
 * saveCaseConfig writes that field to the given path through a b.b.e.a_2 wrapping a FileWriter.
 * writeCaseConfig calls d("CaseConfig") on a caller-supplied element, tags the result with the
 * file name, and adds one d(key).v(text) pair per entry of the map built from the config object.
 * writeStudentSample writes a fixed sample to student.xml and student2.xml in the working
 * directory. Each IOException is printed and not rethrown.
 */
package com.landicorp.xmlconfig;

import b.b.m;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CaseConfigWriter {
	b.b.i_2 document = m.a();
	
	private void writeStudentSample(){
		String name = "student";
		
		m.a().c(m.c(name));
		
		b.b.r studentElem = m.c(name);
		b.b.i_2 student = m.b(studentElem);
		studentElem.b("name", "zhangsan");
		
		b.b.w subElem1 = studentElem.d("hello");
		b.b.w subElem2 = studentElem.d("world");
		
		subElem1.v("hello Text");
		subElem2.v("world text");
		
		b.b.e.e_2 opf=new b.b.e.e_2("    ",true);
		b.b.e.a_2 xmlWriter = null;
		try {
			xmlWriter = new b.b.e.a_2(new FileOutputStream("student.xml"),opf);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			xmlWriter.c(student);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		b.b.e.a_2 xmlWriter2 = null;
		try {
			xmlWriter2 = new b.b.e.a_2(new FileWriter("student2.xml"),opf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			xmlWriter2.c(student);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			xmlWriter2.A();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeCaseConfig(b.b.r rootElem, String fileName, Object config){
		b.b.r fileElem = rootElem.d("CaseConfig");
		fileElem.b("name", fileName);
		
		// Entry order follows whatever Map MinePresenter.toMap returns, and every value must be
		// non-null, because value.toString() on a null throws NullPointerException out of this
		// method.
		Map<String, Object> map = MinePresenter.toMap(config);
		Set<Entry<String,Object>> set = map.entrySet();
		String key=null;
		for (Entry<String, Object> entry : set) {
			key = entry.getKey().toString();
			Object value = entry.getValue();
			
			fileElem.d(key).v(value.toString());
		}
		
	}
	
	public void saveCaseConfig(String path){
		b.b.e.e_2 opf=new b.b.e.e_2("    ",true);
		b.b.e.a_2 xmlWriter = null;
		try {
			xmlWriter = new b.b.e.a_2(new FileWriter(path),opf);
			b.b.i_2 config = m.a();
			config.c(m.c("CaseConfig"));
			xmlWriter.c(document);
			xmlWriter.A();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// The null check covers a failed FileWriter constructor; otherwise C() runs even when
			// c or A threw.
			if (xmlWriter != null) {
				try {
					xmlWriter.C();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
